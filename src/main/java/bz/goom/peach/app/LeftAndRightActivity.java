/*
 * Hosts the main screen: a content frame between a left menu drawer and a right cart drawer from
 * SlidingMenu, with fragments swapped into the frame through switchContent and the fragment back
 * stack. After every back-stack change a listener resets mContent to the shown fragment. From its
 * type the listener sets the title, home icon, drawer touch modes, options menu, chat dialog and
 * cart overlay. The drawer open and close listeners hide or restore the chat dialog, cart overlay
 * and search. Launch extras and onNewIntent route notifications to the Q&A list, a product, a
 * profile or chat. The SpiceManager runs from onResume to onPause, and the cart refresh in
 * onPrepareOptionsMenu happens only while it is started.
 */
package bz.goom.peach.app;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;

import bz.goom.peach.R;
import bz.goom.peach.cart.CartAnimationDialog;
import bz.goom.peach.cart.CartFragment;
import bz.goom.peach.cart.CartManager;
import bz.goom.peach.chat.ChatDialog;
import bz.goom.peach.db.Preference;
import bz.goom.peach.item.ProductFragment;
import bz.goom.peach.logging.ClickEvent;
import bz.goom.peach.menu.MenuFragment;
import bz.goom.peach.profile.ProfileFragment;
import bz.goom.peach.profile.SignUpFragment;
import bz.goom.peach.profile.YouProfileFragment;
import bz.goom.peach.qna.QnaListFragment;
import bz.goom.peach.search.SearchManager;
import bz.goom.peach.view.TypefaceSpan;

import com.flurry.android.FlurryAgent;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;

public class LeftAndRightActivity extends Activity implements SearchManager.OnSearchViewExpandedEventListener,
		SearchManager.OnSearchViewCollapsedEventListener {
    /**
     * Tag given to the root ContentFragment when it is put into content_frame.
     */
    private static final String CONTENT_STATE = "content_state";
    /**
     * Tag given to every fragment that switchContent pushes above the root.
     */
    private static final String NON_CONTENT_STATE = "non_content_state";

    /**
     * The fragment taken as shown in content_frame. Its interfaces (ContentFragment,
     * UpButtonFragment, OptionsMenu, BackAction) decide chat, cart, title, touch and back
     * handling, so it must track the real top fragment.
     */
    private Fragment mContent;
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private ChatDialog mChatDialog;
    /**
     * Pending request to open the chat expanded. It is set from the "chat" extra, acted on in
     * onResume, and cleared by any successful showChatDialog call.
     */
    private boolean mExpandChatDialog;
    private SlidingMenu mSlidingMenu;
    /**
     * When false, onPrepareOptionsMenu returns false, so the search and cart items are not shown.
     */
    private boolean mHasOptionsMenu;
    /**
     * Kept from onCreateOptionsMenu so that onResume can rebind the cart action view; it is null
     * until the menu has been created.
     */
    private Menu mOptionsMenu;
    private CartAnimationDialog mCartAnimation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        CartManager.getInstance().createScaleSpring();
        setPeachTitle(getString(R.string.left_and_right));
		// customize the SlidingMenu
		mSlidingMenu = new SlidingMenu(this);
		mSlidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		mSlidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		mSlidingMenu.setFadeDegree(0.35f);
		mSlidingMenu.setMenu(R.layout.menu_frame);

        // Swipes anywhere on the content open a drawer, and only the margin of an open drawer
        // reacts to touch; login and the back-stack listener later narrow this.
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        mSlidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);

        getActionBar().setDisplayHomeAsUpEnabled(false);
        getActionBar().setHomeButtonEnabled(true);

		// mContent is null on entry, so the back stack is emptied and a new ContentFragment
		// becomes the root of content_frame.
		if (mContent == null) {
			clearBackStack();
			mContent = new ContentFragment();
			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction().replace(R.id.content_frame, mContent,
							CONTENT_STATE);
            transaction.commit();
			mHasOptionsMenu = true;
		}

        // The dialog must exist before showChatDialog, which does nothing while mChatDialog is
        // null; with mContent now a ContentFragment it is shown, expanded if the launch carried
        // "chat".
        mChatDialog = new ChatDialog(this, spiceManager);
        mExpandChatDialog = getIntent().getBooleanExtra("chat", false);
        showChatDialog(mExpandChatDialog);

        mSlidingMenu.setMode(SlidingMenu.LEFT_RIGHT);
        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        setContentView(R.layout.content_frame);
        // The right drawer uses menu_frame_two, which holds the CartFragment looked up below.
        mSlidingMenu.setSecondaryMenu(R.layout.menu_frame_two);
        mSlidingMenu.attachToActivity(this,
                SlidingMenu.SLIDING_CONTENT);
        final CartFragment fragment = (CartFragment) getFragmentManager()
                .findFragmentById(R.id.menu_frame_two);

        // The lookup can return null, and then no open listener is set for the cart drawer.
        if (fragment != null) {
            // Opening the cart drawer refreshes the cart and clears the cart overlay, search and
            // chat off the screen.
            mSlidingMenu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {

                @Override
                public void onOpen() {
                    fragment.refresh();
                    CartManager.getInstance().detachCartOverlay(LeftAndRightActivity.this);
                    SearchManager.getInstance().hide();
                    hideChatDialog();
                }
            });
        }

        final MenuFragment menuFragment = (MenuFragment) getFragmentManager().findFragmentById(R.id.menu_frame);

        if (menuFragment != null) {
            // The left menu does the same when it opens, refreshing the menu instead of the cart.
            mSlidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
                @Override
                public void onOpen() {
                    menuFragment.refresh();
                    CartManager.getInstance().detachCartOverlay(LeftAndRightActivity.this);
                    SearchManager.getInstance().hide();
                    hideChatDialog();
                }
            });
        }

        // Closing either drawer brings back the collapsed chat and, for OptionsMenu fragments, the
        // cart overlay.
        mSlidingMenu.setOnCloseListener(new SlidingMenu.OnCloseListener() {
            @Override
            public void onClose() {
                showChatDialog();
                attachCartConditionally();
                SearchManager.getInstance().hide();
            }
        });

        // Runs after every committed push or pop, including those from switchContent, so the UI is
        // synced to the new top fragment here.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                mContent = getFragmentManager().findFragmentById(R.id.content_frame);
                ActionBar actionBar = getActionBar();
                // Fragments with an up button get their own title and a back icon, and the chat is
                // hidden; the others get the app title, the menu icon, the chat and the cart
                // overlay.
                if (mContent instanceof UpButtonFragment){
                    setPeachTitle(((UpButtonFragment) mContent).getTitle());
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    actionBar.setIcon(R.drawable.back);
                    hideChatDialog();
                }else{
                    showChatDialog();
                    attachCartConditionally();
                    setPeachTitle(getString(R.string.left_and_right));
                    actionBar.setIcon(R.drawable.menu);
                    actionBar.setDisplayHomeAsUpEnabled(false);
                }

                // Drawer swiping is allowed only for a logged-in user on an OptionsMenu fragment;
                // every other case turns touch off in both layers.
                if(Preference.getInstance().getUserId() == null){
                    mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                    mSlidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_NONE);
                }else{
                    if (mContent instanceof OptionsMenu) {
                        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
                        mSlidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
                    } else
                    {
                        mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                        mSlidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_NONE);

                    }
                }

                // invalidateOptionsMenu makes onPrepareOptionsMenu run again, and it reads the
                // flag set here to show or hide the menu.
                if (mContent instanceof OptionsMenu) {
                    mHasOptionsMenu = true;
                    invalidateOptionsMenu();
                } else{
                    mHasOptionsMenu = false;
                    invalidateOptionsMenu();
                }
            }
        });


        getActionBar().setIcon(R.drawable.menu);
        mCartAnimation = new CartAnimationDialog(this);
        CartManager.getInstance().setCartAnimationDialog(mCartAnimation);
        // The question notification sends this extra, so the Q&A list is pushed above the root
        // ContentFragment.
        String questionId = getIntent().getStringExtra("question");
        if(questionId != null){
            switchContent(new QnaListFragment());
        }
        // Without a stored user id the drawers cannot be swiped open, overriding the touch modes
        // set earlier.
        if(Preference.getInstance().getUserId() == null){
            mSlidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
            mSlidingMenu.setTouchModeBehind(SlidingMenu.TOUCHMODE_NONE);
        }
	}

    @Override
    protected void onStart() {
        super.onStart();
        // The Flurry session spans onStart to onStop.
        FlurryAgent.onStartSession(this, Constants.FLURRY_KEY);

    }

    @Override
    protected void onStop() {
        super.onStop();
        FlurryAgent.onEndSession(this);
    }

    private void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry, leaving only the root.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

    }

    /**
     * Returns true when a user id is stored. Otherwise it pushes SignUpFragment and returns false,
     * so callers skip their action and the user sees sign-up instead.
     */
    public boolean verifyUserLogIn(){
        boolean result = true;
        if (Preference.getInstance().getUserId() == null) {
            switchContent(new SignUpFragment());
            result = false;
        }else{
            result = true;
        }
        return result;
    }

    public void setPeachTitle(String title){
        SpannableString s = new SpannableString(title);
        // The span covers the whole title, from 0 to its length, so the action bar draws every
        // character in the Questrial font.
        s.setSpan(new TypefaceSpan(this, "Questrial-Regular.ttf"), 0, s.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        ActionBar actionBar = getActionBar();
        // Update the action bar's title
        actionBar.setTitle(s);
    }

    public void showChatDialog(){
        showChatDialog(false);
    }
    
    /**
     * The chat bubble appears only over the root ContentFragment with both drawers closed; in any
     * other state it is dismissed instead.
     */
    public void showChatDialog(boolean expandChatDialog) {
        if(!(mContent instanceof ContentFragment) || mSlidingMenu.isMenuShowing() || mSlidingMenu.isSecondaryMenuShowing()){
            hideChatDialog();
            return;
        }
        
        if (mChatDialog != null) {
            mExpandChatDialog = false;
            mChatDialog.show(expandChatDialog);
        }
    }

	public void hideChatDialog() {
        // The ContentFragment's message is hidden together with the dialog.
        if(mContent instanceof ContentFragment){
            ((ContentFragment)mContent).hideMessage();
        }
		if (mChatDialog != null) {
			mChatDialog.dismiss();
		}
	}

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        String productId = intent.getStringExtra("product_id");
        String userId = intent.getStringExtra("user_id");
        boolean chat = intent.getBooleanExtra("chat", false);
        
        if(productId != null){
            ProductFragment fragment = new ProductFragment();
            Bundle bundle = new Bundle();
            bundle.putString("product_id", productId);
            fragment.setArguments(bundle);
            switchContent(fragment);
        }else if(userId != null){
            // The logged-in user's own id opens ProfileFragment at the passed tab (-1 when
            // absent); any other id opens YouProfileFragment.
            if(userId.equals(Preference.getInstance().getUserId())){
                ProfileFragment fragment = new ProfileFragment();
                Bundle bundle = new Bundle();
                bundle.putString("user_id", userId);
                int index = intent.getIntExtra("selected_index", -1);
                fragment.setSelectedIndex(index);
                fragment.setArguments(bundle);
                switchContent(fragment);
            }else{
                YouProfileFragment fragment = new YouProfileFragment();
                Bundle bundle = new Bundle();
                bundle.putString("user_id", userId);
                fragment.setArguments(bundle);
                switchContent(fragment);
            }
        }else if(chat){
            mExpandChatDialog = true;
        }
    }


	@Override
	public void onResume() {
		super.onResume();
		// Started here and stopped in onPause, so requests run only while the activity is in the
		// foreground.
		spiceManager.start(this);
        showChatDialog(mExpandChatDialog);
        attachCartConditionally();
        CartManager.getInstance().onSpringResume();

        // Rebinds the cart action view only once onCreateOptionsMenu has supplied a menu with the
        // cart item.
        if(mOptionsMenu != null && mOptionsMenu.findItem(R.id.action_cart) != null){
            CartManager.getInstance().setCartActionView(this, mSlidingMenu, mOptionsMenu.findItem(R.id.action_cart));
        }
	}

    private void attachCartConditionally() {
        // The cart overlay is shown only on fragments that carry the main action-bar icons.
        if(mContent instanceof OptionsMenu){
            CartManager.getInstance().attachCartOverlay(this);
        }else{
            CartManager.getInstance().detachCartOverlay(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Undoes each step onResume set up: requests, spring, cart overlay and chat.
        spiceManager.shouldStop();
        CartManager.getInstance().onSpringPause();
        CartManager.getInstance().detachCartOverlay(this);
        hideChatDialog();
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void switchContent(Fragment fragment) {
		 // ContentFragment is the root of the back stack, so switching to it pops every entry
		 // rather than pushing a new one (the home fragment already shown stays current); any
		 // other fragment replaces the content frame and is pushed so back returns to it.
		 if(fragment instanceof ContentFragment) {
             getFragmentManager()
                     .popBackStack( null,
                             FragmentManager.POP_BACK_STACK_INCLUSIVE);
         }else{
             // mContent is set at once because the back-stack listener runs only after the commit
             // executes. In the ContentFragment branch the listener updates mContent after the
             // pop.
             mContent = fragment;
             FragmentTransaction transaction =
                     getFragmentManager()
                             .beginTransaction()
                             .replace(R.id.content_frame, fragment, NON_CONTENT_STATE)
                             .addToBackStack(null);
             transaction.commit();
         }
		// Any open drawer is closed so the new content is visible.
		mSlidingMenu.showContent();
	}

    @Override
    public void onBackPressed() {
        // Back first closes search, then the menu, then lets the fragment consume it, then pops,
        // and finishes only when the stack is empty.
        if(SearchManager.getInstance().isShowing()){
            SearchManager.getInstance().hide();
        }else if(mSlidingMenu.isMenuShowing()){
            mSlidingMenu.showContent();
        }else if(mContent instanceof BackAction && ((BackAction) mContent).handleBackAction()){
            return;
        }else if(getFragmentManager().getBackStackEntryCount() != 0){
            getFragmentManager().popBackStack();
        }else{
            finish();
        }
    }

    public void bubbleClick(){
        // Logged-out users are sent to sign-up instead of the chat.
        if(verifyUserLogIn()){
            if (mChatDialog != null) {
                mChatDialog.bubbleClick();
            }
        }
    }

    @Override
    public void onSearchViewExpanded() {
        hideChatDialog();
    }

    @Override
    public void onSearchViewCollapsed() {
        showChatDialog();
    }

    public void showSecondaryMenu() {
        mSlidingMenu.showSecondaryMenu();
    }

    public Fragment getCurrentFragment(){
        return mContent;
    }

    public void showContent(){
        mSlidingMenu.showContent();
    }

    public SlidingMenu getSlidingMenu() {
        return mSlidingMenu;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false hides the menu for fragments without OptionsMenu. The cart refresh needs
        // a started SpiceManager, which is true only between onResume and onPause.
        if(!mHasOptionsMenu){
            return false;
        }

        if (spiceManager.isStarted()) {
			CartManager.getInstance().refresh(spiceManager);
		} 
		return super.onPrepareOptionsMenu(menu);
	}


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.main, menu);
        // Kept for onResume, which rebinds the cart view after a pause.
        mOptionsMenu = menu;
        // Setup search menu item.
		SearchManager.setUp(this, getActionBar(), mOptionsMenu);

		CartManager.getInstance().setCartActionView(this, this.getSlidingMenu(), menu.findItem(R.id.action_cart));
		// The activity listens to search so that expanding hides the chat and collapsing brings it
		// back.
		SearchManager.getInstance().setOnSearchViewCollapsedEventListener(this);
		SearchManager.getInstance().setOnSearchViewExpandedEventListener(this);
		SearchManager.getInstance().hide();
		return true;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The home button goes up from an up-button fragment, otherwise toggles the menu.
        case android.R.id.home:
            // An up-button fragment gets its callback before its entry is popped; otherwise home
            // opens or closes the menu, for logged-in users only.
            if(mContent instanceof UpButtonFragment){
                FlurryAgent.logEvent(ClickEvent.ACTION_BAR_UP.toString());
                ((UpButtonFragment) mContent).onUpButtonPressed();
                getFragmentManager().popBackStack();
            }else{
                FlurryAgent.logEvent(ClickEvent.ACTION_BAR_MENU.toString());
                if(verifyUserLogIn()){
                    mSlidingMenu.toggle();
                }
            }
            return true;
		case R.id.action_search:
			FlurryAgent.logEvent(ClickEvent.ACTION_BAR_SEARCH.toString());
			SearchManager.getInstance().show();
			return true;
		case R.id.action_cart:
			FlurryAgent.logEvent(ClickEvent.ACTION_BAR_CART.toString());
			if(verifyUserLogIn() ){
				// The cart item toggles the right drawer.
				if (mSlidingMenu.isSecondaryMenuShowing()) {
					mSlidingMenu.showContent();
				} else {
					mSlidingMenu.showSecondaryMenu();
				}	
			}
			return true;
		default:
            return super.onOptionsItemSelected(item);
        }
    }
	

}
