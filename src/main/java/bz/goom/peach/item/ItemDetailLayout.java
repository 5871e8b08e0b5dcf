/*
 * Fills a product detail panel with the description, optional additional information, detail
 * images, comments and up to three related products. setProduct fills every section from a
 * Product. It is run again by refresh and by onProductsChange, which, while the view is attached,
 * pulls the newest copy of the same product id from ProductManager. Child views are looked up once
 * in onFinishInflate, so setProduct needs inflation to have finished. Each click handler logs a
 * Flurry event, then opens the review writer, expands or collapses the comments, or starts an
 * activity for a related product.
 */
package bz.goom.peach.item;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bz.goom.peach.R;
import bz.goom.peach.app.LeftAndRightActivity;
import bz.goom.peach.logging.ClickEvent;
import bz.goom.peach.request.model.CommentList;
import bz.goom.peach.request.model.Product;
import bz.goom.peach.request.model.ProductList;
import bz.goom.peach.request.model.RelatedProduct;
import bz.goom.peach.request.model.RelatedProductList;

import com.flurry.android.FlurryAgent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ItemDetailLayout extends LinearLayout implements ProductsChangeListener {


    private TextView mDescription;
    private TextView mAdditionalInfoLabel;
    private TextView mAdditionalInfo;
    private ImageView mDetailImage;
    private TextView mReviewCount;
    private LinearLayout mReviewContainer;
    private View mMore;
    private ImageView mRelated1;
    private ImageView mRelated2;
    private ImageView mRelated3;
    private View mRelatedContainer;
    private View mRelatedLabel;
    private LinearLayout mDetailImages;
    private ArrayList<ImageView> mDetailImagesList;

    private Product product;

    public ItemDetailLayout(Context context) {
        super(context);
    }

    public ItemDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public ItemDetailLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        findViewById(R.id.comment);
        mDescription = (TextView) findViewById(R.id.description);
        mAdditionalInfo = (TextView) findViewById(R.id.additional_info);
        mAdditionalInfoLabel = (TextView) findViewById(R.id.additional_info_label);
        mDetailImages = (LinearLayout) findViewById(R.id.detail_images);
        mDetailImagesList = new ArrayList<ImageView>();
        mDetailImage = (ImageView) findViewById(R.id.detail_image);
        mReviewCount = (TextView) findViewById(R.id.review_count);
        mReviewContainer = (LinearLayout) findViewById(R.id.review_container);
        mRelated1 = (ImageView) findViewById(R.id.related1);
        mRelated2 = (ImageView) findViewById(R.id.related2);
        mRelated3 = (ImageView) findViewById(R.id.related3);
        mRelatedContainer = findViewById(R.id.related_container);
        mRelatedLabel = findViewById(R.id.related_label);
        mMore = findViewById(R.id.more);
        // Uses product without a null check, so setProduct must have run first. It casts the
        // context, so this view must live inside a LeftAndRightActivity.
        findViewById(R.id.write).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.ITEM_COMMENT_BUTTON.toString());
                WriteReviewFragment fragment = new WriteReviewFragment();
                Bundle bundle = new Bundle();
                bundle.putString("product_id", product.getId());
                fragment.setArguments(bundle);
                fragment.setProduct(product.getComments());
                ((LeftAndRightActivity) getContext()).switchContent(fragment);
            }
        });
        // The selected state marks the expanded list: selecting shows every comment, and
        // deselecting goes back to the first two.
        mMore.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                FlurryAgent.logEvent(ClickEvent.ITEM_COMMENT_MORE.toString());
                if (product == null)
                    return;
                if (!mMore.isSelected()) {
                    mMore.setSelected(true);
                    int size = product.getComments() != null ? product.getComments().size() : 0;
                    fillReview(product.getComments(), size);
                    Animation rotation = AnimationUtils.loadAnimation(getContext(),
                            R.anim.button_rotate);
                    // setFillAfter keeps the arrow at its rotated end position after the animation
                    // finishes.
                    rotation.setFillAfter(true);
                    mMore.startAnimation(rotation);
                } else {
                    mMore.setSelected(false);
                    fillReview(product.getComments(), 2);
                    Animation rotation = AnimationUtils.loadAnimation(getContext(),
                            R.anim.button_rotate_back);
                    rotation.setFillAfter(true);
                    mMore.startAnimation(rotation);
                }
            }
        });
    }

    /**
     * Requires a non-null product, since its fields are read at once.
     */
    public void setProduct(Product product) {
        this.product = product;
        mDescription.setText(product.getDescription());
        if (product.getAdditional_information() == null) {
            mAdditionalInfo.setVisibility(GONE);
            mAdditionalInfoLabel.setVisibility(GONE);
        } else {
            mAdditionalInfo.setVisibility(VISIBLE);
            mAdditionalInfoLabel.setVisibility(VISIBLE);
            mAdditionalInfo.setText(product.getAdditional_information());
        }

        ArrayList<String> detail_images = product.getDetail_images();

        // A non-empty detail image list takes precedence, and the single detail image is hidden in
        // that case.
        if (detail_images != null && detail_images.size() > 0) {
            mDetailImages.setVisibility(VISIBLE);
            mDetailImage.setVisibility(GONE);

            // image views are reused; only add what is missing
            while (mDetailImagesList.size() < detail_images.size()) {
                ImageView iv = new ImageView(getContext());
                iv.setLayoutParams(new ViewGroup.LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                iv.setAdjustViewBounds(true);
                mDetailImagesList.add(iv);
                mDetailImages.addView(iv);
            }

            for (int i = 0; i < mDetailImagesList.size(); ++i) {
                ImageView target = mDetailImagesList.get(i);
                if (i < detail_images.size()) {
                    Picasso.with(getContext()).load(detail_images.get(i)).into(target);
                    target.setVisibility(VISIBLE);
                } else {
                    target.setVisibility(GONE);
                }
            }


        } else {
            mDetailImages.setVisibility(GONE);

            if (!TextUtils.isEmpty(product.getDetail_image())) {
                mDetailImage.setVisibility(VISIBLE);
                Picasso.with(getContext()).load(product.getDetail_image()).into(mDetailImage);
            } else {
                mDetailImage.setVisibility(GONE);
            }

        }

        CommentList comments = product.getComments();
        // The expand button appears only when there are more than two comments, since two are
        // shown by default.
        if (comments != null && comments.size() > 2) {
            mMore.setVisibility(VISIBLE);
            mReviewCount.setText("" + product.getComments().size());
        } else {
            mMore.setVisibility(GONE);

            if (comments == null) {
                mReviewCount.setText("0");
            } else {
                mReviewCount.setText("" + comments.size());
            }

        }
        // Each new product starts collapsed; clearAnimation drops the rotation kept by
        // setFillAfter.
        mMore.setSelected(false);
        mMore.clearAnimation();
        fillReview(comments, 2);

        RelatedProductList related = product.getRelated_products();
        // Slots past the list's size are made INVISIBLE by fillRelatedImage, so the row keeps its
        // spacing.
        if (related != null && !related.isEmpty()) {
            mRelatedContainer.setVisibility(VISIBLE);
            mRelatedLabel.setVisibility(VISIBLE);
            fillRelatedImage(mRelated1, related, 0);
            fillRelatedImage(mRelated2, related, 1);
            fillRelatedImage(mRelated3, related, 2);
        } else {
            mRelatedContainer.setVisibility(GONE);
            mRelatedLabel.setVisibility(GONE);
        }
    }

    /**
     * For example, with 2 related products, index 2 finds none and its image is hidden but still
     * takes up space.
     */
    private void fillRelatedImage(ImageView imageView, RelatedProductList related, int index) {
        if (related != null && related.size() > index) {
            imageView.setVisibility(VISIBLE);
            final RelatedProduct relatedProduct = related.get(index);
            Picasso.with(getContext()).load(relatedProduct.getRelated_product_image())
                    .into(imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent(ClickEvent.ITEM_RELATED_PRODUCT.toString());
                    Intent intent = new Intent(getContext(), LeftAndRightActivity.class);
                    intent.putExtra("product_id", relatedProduct.getRelated_product_id());
                    // SINGLE_TOP reuses the activity if it is already at the top, rather than
                    // stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    getContext().startActivity(intent);
                }
            });
        } else {
            imageView.setVisibility(INVISIBLE);
        }

    }

    private void fillReview(CommentList comments, final int count) {
        // Every call rebuilds the list from scratch by inflating fresh review views.
        mReviewContainer.removeAllViews();
        if (comments != null) {
            // Stops at count or at the list's end, whichever comes first. For example, 5 comments
            // with count 2 show 2, and 1 comment with count 2 shows 1.
            for (int i = 0; i < count && i < comments.size(); ++i) {
                View reviewView = View.inflate(getContext(), R.layout.review_item, null);
                ImageView image = (ImageView) reviewView.findViewById(R.id.image);
                TextView text = (TextView) reviewView.findViewById(R.id.text);
                Picasso.with(getContext())
                        .load(comments.get(i).getCommenter_image())
                        .into(image);
                text.setText(comments.get(i).getBody());

                mReviewContainer.addView(reviewView);
            }

        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is paired with removal on detach, so ProductManager only holds this view
        // while it is on screen.
        ProductManager.getInstance().addProductsChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ProductManager.getInstance().removeProductsChangeListener(this);
    }

    @Override
    public void onProductsChange(ProductList products) {
        if (product != null) {
            // Looks up the current product by id. If ProductManager has no entry for it, the
            // displayed data stays as it is.
            Product newProduct = ProductManager.getInstance().getProduct(product.getId());
            if (newProduct != null)
                setProduct(newProduct);
        }
    }

    public void refresh() {
        // Re-applies the held product, resetting the comment list to collapsed.
        if (product != null)
            setProduct(product);
    }
}
