// The stand-in services that tests (as a JUnit rule) and the start command run: one StandInServer with every
// service routed.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.rules.ExternalResource;

import java.time.Duration;
import java.util.function.BooleanSupplier;

public class StandIns extends ExternalResource {
    public final ApiCloud apiCloud = new ApiCloud("YOUR_APICLOUD_APP_ID", "YOUR_APICLOUD_APP_KEY");
    public final Updates updates = new Updates();
    public final Feedback feedback = new Feedback();
    public final Pictures pictures = new Pictures();
    public final Facepp facepp = new Facepp("YOUR_FACEPP_API_KEY", "YOUR_FACEPP_API_SECRET", "DEMO_KEY", "DEMO_SECRET");
    public final Qiniu qiniu = new Qiniu("YOUR_QINIU_AK", "YOUR_QINIU_SK", "faceimg", pictures);
    public final StandInServer server = new StandInServer()
            .route(ApiCloud.HOST, apiCloud)
            .route(Updates.IFLYTEK, updates)
            .route(Updates.UMENG, updates)
            .route(Feedback.HOST, feedback)
            .route(Pictures.HOST, pictures)
            .route(Facepp.HOST, facepp).route(Facepp.PICTURES, facepp::pictures)
            .route(Qiniu.UC, qiniu).route(Qiniu.UP, qiniu);

    public StandIns start() throws Exception {
        server.start();
        return this;
    }

    public void stop() {
        server.stop();
    }

    @Override
    protected void before() throws Exception {
        start();
    }

    @Override
    protected void after() {
        stop();
    }

    /** Runs the main looper until the condition holds or ten seconds have passed; answers the condition. */
    public static boolean waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.getAsBoolean();
    }
}
