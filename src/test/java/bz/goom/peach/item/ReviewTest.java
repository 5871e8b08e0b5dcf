/*
 * Writes reviews from a product screen that was opened by intent. openReview reaches
 * WriteReviewFragment through the product's write button. The tests check that empty content is
 * refused with a toast, that a sent review is stored first in the product's comments while the
 * screen goes back to the product, and that sending while signed out leads to sign-up.
 */
package bz.goom.peach.item;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;

import bz.goom.peach.R;
import bz.goom.peach.host.AppTestCase;
import bz.goom.peach.profile.SignUpFragment;

import org.junit.Test;

/** Write a review. */
public class ReviewTest extends AppTestCase {

    private WriteReviewFragment openReview(String productId) throws Exception {
        launch();
        waitFor("home feed", () -> !ProductManager.getInstance().getProducts().isEmpty());
        controller.newIntent(new Intent().putExtra("product_id", productId));
        waitForScreen(ProductFragment.class);
        click(find(R.id.write));
        return waitForScreen(WriteReviewFragment.class);
    }

    @Test
    public void reviewIsSentPutFirstAndTheScreenCloses() throws Exception {
        signUp(true);
        openReview("5");
        // The first submit has nothing typed, so only the please_fill_content toast is expected.
        click(find(R.id.submit));
        assertEquals(string(R.string.please_fill_content), latestToast());

        ((EditText) find(R.id.edit)).setText("Good leather.");
        click(find(R.id.submit));
        waitForScreen(ProductFragment.class);
        // Index 0 holds the newest comment, so the review just sent is expected to be put first.
        assertEquals("Good leather.", ProductManager.getInstance().getProduct("5").getComments().get(0).getBody());
        waitFor("review on the product screen", () -> text(find(R.id.item_detail), R.id.review_count).length() > 0
                && "Good leather.".equals(text(find(R.id.review_container), R.id.text)));
    }

    @Test
    public void signedOutReviewLeadsToSignUp() throws Exception {
        // No signUp before this, so the submit runs signed out.
        openReview("5");
        ((EditText) find(R.id.edit)).setText("Nice.");
        click(find(R.id.submit));
        waitForScreen(SignUpFragment.class);
    }
}
