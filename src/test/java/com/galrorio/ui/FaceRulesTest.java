package com.galrorio.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.galrorio.TWOFApplication;
import com.galrorio.model.Candidate;
import com.google.gson.Gson;
import com.xiaoqiao.theworldofface.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.atomic.AtomicInteger;

import standin.Facepp;
import standin.StandIns;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FaceRulesTest {
    @Rule
    public final StandIns standIns = new StandIns();

    @Test
    public void scoreFoldsPositionAgeAndSmileAddsTheStarSimilarityAndWraps() {
        Faceres face = new Gson().fromJson("{position:{center:{x:50,y:53.125},eye_left:{x:40,y:46.375},mouth_left:{x:42.5,y:68.875},"
                + "width:50,height:56.25},attribute:{age:{value:22},smiling:{value:5.556}}}", Faceres.class);
        assertEquals(6096, face.getScores());
        assertEquals("0.6122 0.6667 1.0430 4.5290 0.5208",
                String.format("%.4f %.4f %.4f %.4f %.4f", face.eye, face.mouth, face.nose, face.otherpoint, face.otherpoint2));
        face.setSimler(85);
        assertEquals(6096 + 2047, face.getScores());
        face.setSimler(200);
        assertEquals((5096 + 26666 + 1000) % 10000, face.getScores());
        assertEquals("0.5 0.5 25.0", face.getsc(2, 4) + " " + face.getsc(4, 2) + " " + face.getlingLong("37.5"));
    }

    @Test
    public void attributesReadTheirValueAndFallBackOnBadInput() {
        Attribute attribute = new Gson().fromJson("{age:{value:25.7},smiling:{value:67.3},gender:{value:Male}}", Attribute.class);
        assertEquals("25 24 67 男", attribute.getAgeint() + " " + attribute.getAge() + " " + attribute.getSmiling() + " " + attribute.getGender());
        attribute.gender = "{value:Female}";
        assertEquals("女", attribute.getGender());
        attribute.age = null;
        attribute.smiling = "broken";
        attribute.gender = "broken";
        assertEquals("0 0 男", attribute.getAgeint() + " " + attribute.getSmiling() + " " + attribute.getGender());
        attribute.age = "broken";
        assertEquals("0", attribute.getAge());
    }

    @Test
    public void candidateTagGivesPictureAndNameAndSimilarityToleratesText() {
        Candidate star = new Gson().fromJson("{tag:'1.png|ZhangSan',similarity:'94.99'}", Candidate.class);
        assertEquals("http://www.faceplusplus.com.cn/assets/demo-img2/ZhangSan/1.png ZhangSan 94 94.99",
                star.getPicUrl() + " " + star.getUserName() + " " + star.getSimilarityint() + " " + star.getSimilarityFloat());
        Candidate bare = new Gson().fromJson("{tag:'x|',similarity:'n/a'}", Candidate.class);
        assertEquals("http://www.faceplusplus.com.cn/assets/demo-img2/  0 0.0",
                bare.getPicUrl() + " " + bare.getUserName() + " " + bare.getSimilarityint() + " " + bare.getSimilarityFloat());
    }

    @Test
    public void rejectedPictureIsRetriedTurned90ThenMinus90() throws Exception {
        AtomicInteger detections = new AtomicInteger();
        standIns.server.route(Facepp.HOST, ex -> {
            detections.incrementAndGet();
            standIns.facepp.handle(ex);
        });
        MainActivity_xm scoring = FaceScoringTest.score(FaceScoringTest.picture("sideways.jpg", 256, 192, 64, 48, 144, 96, FaceScoringTest.SKIN));
        assertTrue(StandIns.waitFor(() -> shadowOf(scoring).peekNextStartedActivity() != null));
        assertEquals(3, detections.get());
        assertEquals("第一次分析失败,正在尝试深度分析,也可以另选一张,点我查看标准姿势", FaceScoringTest.text(scoring, R.id.notetext));
        FacerResult result = (FacerResult) TWOFApplication.shareApplication(scoring).getValues("facerResult");
        assertEquals("192x256 46.875", result.img_width + "x" + result.img_height + " " + result.face.get(0).position.center.y);
    }
}
