/*
 * Drives the heart on feed cards against the stub server. It covers liking and unliking as a
 * signed-up user with an image, and the redirects a like causes when the user is signed out or has
 * no profile image. openFeed resets the cached feed and waits for rows. likes reads the liker list
 * that ProductManager holds, so each wait follows what the app stored from the server's answer
 * rather than the heart's look.
 */
package bz.goom.peach.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import bz.goom.peach.R;
import bz.goom.peach.host.AppTestCase;
import bz.goom.peach.host.Screens;
import bz.goom.peach.profile.ProfileFragment;
import bz.goom.peach.profile.SignUpFragment;
import bz.goom.peach.profile.YouProfileFragment;
import bz.goom.peach.request.model.User;
import bz.goom.peach.view.FlipImageView;

import org.junit.Test;

/** Like a product. */
public class LikeTest extends AppTestCase {

    private ListView openFeed() throws Exception {
        // Clearing the product list before launch makes the feed load from its first page instead
        // of reusing products an earlier test left in the ProductManager singleton.
        Screens.forgetFeed();
        launch();
        final ListView feed = (ListView) find(R.id.list);
        // Screens.count leaves out header and footer views, so this waits for at least three real
        // products.
        waitFor("feed", () -> Screens.count(feed) >= 3);
        return feed;
    }

    /**
     * Returns true only when userId appears among the product's users. It compares with equals, so
     * ids must match as strings.
     */
    private static boolean likes(String productId, String userId) {
        for (User u : ProductManager.getInstance().getProduct(productId).getUsers()) {
            if (u.getId().equals(userId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void heartFlipsAndLikersFollowTheServer() throws Exception {
        final User me = signUp(true);
        ListView feed = openFeed();
        // Position 3 is an adapter position with headers counted, as in Screens.row, and the test
        // expects Canvas Sneakers there.
        ItemLayout card = Screens.card(feed, 3);
        assertEquals("Canvas Sneakers", text(card, R.id.title));
        FlipImageView heart = (FlipImageView) card.findViewById(R.id.like);
        assertFalse(heart.isFlipped());
        // The size is taken before the tap so that the later check can require exactly one liker
        // more.
        int likersBefore = ProductManager.getInstance().getProduct("3").getUsers().size();

        click(heart);
        waitFor("liked on the server", () -> likes("3", me.getId()));
        // The card is looked up again at the same position instead of reusing the earlier
        // reference, so that the checks read the row as it is laid out after the update.
        card = Screens.card(feed, 3);
        assertTrue(((FlipImageView) card.findViewById(R.id.like)).isFlipped());
        assertEquals(likersBefore + 1, ProductManager.getInstance().getProduct("3").getUsers().size());
        assertEquals(View.VISIBLE, card.findViewById(R.id.profile1).getVisibility());

        click(card.findViewById(R.id.like));
        waitFor("unliked on the server", () -> !likes("3", me.getId()));
        assertFalse(((FlipImageView) Screens.card(feed, 3).findViewById(R.id.like)).isFlipped());
    }

    @Test
    public void signedOutLikeLeadsToSignUp() throws Exception {
        // No signUp here, so no user is stored and the app is signed out.
        ListView feed = openFeed();
        click(Screens.card(feed, 1).findViewById(R.id.like));
        waitForScreen(SignUpFragment.class);
    }

    @Test
    public void withoutAProfileImageLikeLeadsToTheAccountTab() throws Exception {
        signUp(false);
        ListView feed = openFeed();
        click(Screens.card(feed, 1).findViewById(R.id.like));
        // The toast is read before the started intent is delivered, because the host does not hand
        // the app's own started activity back to it without deliverStartedIntent.
        assertEquals(string(R.string.please_set_profiles_first), latestToast());
        deliverStartedIntent();
        waitForScreen(ProfileFragment.class);
        assertEquals(View.VISIBLE, find(R.id.account_tab).getVisibility());
    }

    @Test
    public void tappingALikerOpensTheirProfile() throws Exception {
        signUp(true);
        ListView feed = openFeed();
        click(Screens.card(feed, 1).findViewById(R.id.profile1));
        deliverStartedIntent();
        YouProfileFragment profile = waitForScreen(YouProfileFragment.class);
        // On the stub server, the first liker of the row at position 1 is expected to be user "2".
        assertEquals("2", profile.getArguments().getString("user_id"));
    }
}
