/*
 * Plain JUnit checks, without Robolectric, of the query strings the Urls builders produce and of
 * how ComponentSimilarityBean reads a JSON array. Each expected URL is HeadUrl plus the parameters
 * in a fixed order, with text form-encoded.
 */
package com.galrorio.util;

import static org.junit.Assert.assertEquals;

import com.galrorio.model.CompareFaceResultValue.ComponentSimilarityBean;

import org.junit.Test;

import java.util.List;

public class PublicCallsTest {
    @Test
    public void urlBuildersEncodeTextAndCarryTheirCommand() {
        String head = Urls.HeadUrl;
        // limt=30 comes before cmd and the page number comes last.
        assertEquals(head + "limt=30&cmd=yz_list_items&page=2", Urls.getListUrl(2));
        // Text is form-encoded as URLEncoder does it: a space becomes +, & becomes %26, # becomes
        // %23 and Chinese text becomes UTF-8 percent bytes.
        assertEquals(head + "cmd=yz_register_user&nickname=%E5%B0%8F+%E4%B9%94&password=p%26w+%23&mobile=138",
                Urls.register_user("小 乔", "p&w #", "138"));
        // login_user takes the mobile first, yet the URL puts the password first.
        assertEquals(head + "cmd=yz_login_user&password=p%26w+%23&mobile=138", Urls.login_user("138", "p&w #"));
        assertEquals(head + "cmd=yz_like_item&user_id=u1&item_id=i1", Urls.like_item("u1", "i1", false));
        // The score "088" is read as the number 88, losing its leading zero, and the flag is
        // written as true.
        assertEquals(head + "cmd=yz_add_item&user_id=u1&base_image_url=http%3A%2F%2Fp%2F1.jpg%3Fw%3D1%26h%3D2&description=%E5%A5%BD%26"
                        + "&num_face_value=88&is_enabled_photo=true",
                Urls.add_item("u1", "088", "http://p/1.jpg?w=1&h=2", "好&", true));
    }

    @Test(expected = NumberFormatException.class)
    public void addItemRefusesAScoreThatIsNoNumber() {
        // A score with a fraction is not an integer, so parsing it throws NumberFormatException.
        Urls.add_item("u1", "8.5", "u", "d", false);
    }

    @Test
    public void componentSimilaritiesAreReadFromAnArrayAndTruncated() {
        List<ComponentSimilarityBean> beans = ComponentSimilarityBean.arrayComponentSimilarityBeanFromData(
                "[{\"nose\":90.08,\"eyebrow\":89.9,\"mouth\":92.39,\"eye\":92.92},{\"nose\":1}]");
        assertEquals(2, beans.size());
        ComponentSimilarityBean first = beans.get(0);
        // Values are cut, not rounded: 89.9 gives 89, where rounding would give 90.
        assertEquals("90 89 92 92", first.getNose() + " " + first.getEyebrow() + " " + first.getMouth() + " " + first.getEye());
        // A field absent from an element reads as 0.
        assertEquals(0, beans.get(1).getEye());
    }
}
