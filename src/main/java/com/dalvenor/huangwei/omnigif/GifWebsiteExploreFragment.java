/*
 * Shows the list of GIF sites and, when one is tapped, opens an explorer for it in an overlay
 * inside the same layout. The overlay's visibility is the shared state: gifWebSiteExplorerIsActive
 * checks it before lifecycle, menu, configuration and back events are forwarded to the current
 * explorer. Back goes to the explorer first, then hides the overlay and destroys the explorer. The
 * options menu offers an about dialog and adding a site through a terms dialog, then a type choice
 * that starts a wizard activity.
 */
package com.dalvenor.huangwei.omnigif;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.a.f;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.referenceimpls.util.ImageFetcher;
import com.android.referenceimpls.util.Utils;
import com.dalvenor.huangwei.omnigif.web.GifWebSite;
import com.dalvenor.huangwei.omnigif.web.GifWebSiteFactory;
import com.dalvenor.huangwei.omnigif.web.GifWebSiteFactory$GifWebSiteListChangedListener;
import com.dalvenor.huangwei.omnigif.web.RedditWebSite;

public class GifWebsiteExploreFragment extends GifBaseFragment 
    						implements AdapterView.OnItemClickListener, GifWebSiteFactory$GifWebSiteListChangedListener {
	/**
	 * Package-visible so the delete listener can map a tapped indicator to its row position.
	 */
	ListView mListViewGifWebsites;
	private ViewGroup mSiteExploreViewRoot;
	private GifWebSiteBaseExplorer mGifSiteExplorer;
	private GifWebSite mGifWebSite;
	/**
	 * Created when the first site is opened and shared by every explorer after it. It is null
	 * until then, which the lifecycle methods check.
	 */
	private ImageFetcher mImageFetcher;
	
	private BaseAdapter mGifSiteListAdapter = new GifSiteListAdapter(this);
	
	View.OnClickListener mOnClickDeleteWebSiteListener = new GifSiteDeleteClickListener(this);
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		GifApp.setNavigationSource(1);
		View view = inflater.inflate(R.layout.fragment_gif_websites_explore, null);
		
		mListViewGifWebsites = (ListView) view.findViewById(R.id.listview_gif_websites);
		mListViewGifWebsites.setAdapter(mGifSiteListAdapter);
		mListViewGifWebsites.setOnItemClickListener(this);
		
		// Registers as the factory's list-changed listener so a changed site list refreshes the
		// adapter.
		GifWebSiteFactory.setGifWebSiteListChangedListener(this);
		
		return view;
	}
	
	@Override
	public void onGifWebSiteListChanged() {
		mGifSiteListAdapter.notifyDataSetChanged();		
	}
	
	private void showSiteExplore(int index) {
		// The overlay root and image fetcher are looked up once; later opens reuse them.
		if (mSiteExploreViewRoot == null) {
			mSiteExploreViewRoot = (ViewGroup) getView().findViewById(R.id.view_root_site_explore);
			mImageFetcher = new ImageFetcher(getActivity());
		}
		mGifWebSite = GifWebSiteFactory.createGifWebSite(index);
		GifBaseActivity activity = (GifBaseActivity) getActivity();
		// A site whose stored class name equals RedditWebSite's gets the Reddit explorer; any
		// other site gets the generic grid explorer.
		if (mGifWebSite.info.className.equals(RedditWebSite.class.getName())) {
			mGifSiteExplorer = GifApp.instance().createRedditWebSiteExplorer(activity, mSiteExploreViewRoot, (RedditWebSite)mGifWebSite, mImageFetcher, false);
		} else {
			mGifSiteExplorer = new GifWebSiteGenericGridViewExplorer(activity, mSiteExploreViewRoot, mGifWebSite, mImageFetcher);
		}
		mGifSiteExplorer.show();
		
		f activity2 = (f)getActivity();
		activity2.getSupportActionBar().a(mGifWebSite.info.name);
		// The overlay is made visible before the menu is invalidated, so the rebuilt menu sees an
		// active explorer and hides the add-site item.
		mSiteExploreViewRoot.setVisibility(View.VISIBLE);
		getActivity().supportInvalidateOptionsMenu();
	}

    @Override
    public void onResume() {
        super.onResume();
        // Only the explorer whose overlay is visible is refreshed. A hidden one has been
        // destroyed by onBackPressed.
        if (gifWebSiteExplorerIsActive()) {
        	mGifSiteExplorer.refresh();        	
        }
        if (mImageFetcher != null) {
            // Undoes the early exit set in onPause so image loading resumes.
            mImageFetcher.setExitTasksEarly(false);
        }
    }

    @Override
    public void onPause() {
    	if (mImageFetcher != null) {
	        // Unpauses work, asks running fetch tasks to exit early and flushes the cache before
	        // the fragment leaves the foreground.
	        mImageFetcher.setPauseWork(false);
	        mImageFetcher.setExitTasksEarly(true);
	        mImageFetcher.flushCache();    		
    	}
        super.onPause();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mImageFetcher != null) {
            mImageFetcher.closeCache();
        }
        if (mGifSiteExplorer != null) {
        	mGifSiteExplorer.destroy();
        }
    }
	

	@Override
	public boolean onBackPressed() {
		// With no overlay open, back goes to the base fragment.
		if (mSiteExploreViewRoot == null || mSiteExploreViewRoot.getVisibility() != View.VISIBLE) {
			return super.onBackPressed();
		}
		// The explorer may consume back itself; the overlay is closed only if it declines.
		if (mGifSiteExplorer.onBackPressed()) {
			return true;
		}
		// Closing hides the overlay, destroys the explorer, restores the title and rebuilds the
		// menu without the explorer's items.
		mSiteExploreViewRoot.setVisibility(View.INVISIBLE);
		mGifSiteExplorer.destroy();
		f activity2 = (f)getActivity();
		activity2.getSupportActionBar().a("OmniGif");
		activity2.supportInvalidateOptionsMenu();
		return true;
	}
    
    private boolean gifWebSiteExplorerIsActive() {
    	// All three must hold: an explorer exists, the overlay was found, and it is visible. A
    	// destroyed explorer stays referenced but fails the visibility check.
    	return mGifSiteExplorer != null && mSiteExploreViewRoot != null && mSiteExploreViewRoot.getVisibility() == View.VISIBLE;
    }

	@Override
	public void onCreateOptionsMenu (Menu menu, MenuInflater inflater) {
		// The base menu is always inflated; an active explorer adds its own items on top.
		inflater.inflate(R.menu.menu_gif_site_explorer, menu);
		if (gifWebSiteExplorerIsActive()) {
			mGifSiteExplorer.onCreateOptionsMenu(menu, inflater);
		}
	}
	
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		if (gifWebSiteExplorerIsActive()) {
			// Adding a site is offered only from the list, not while exploring.
			menu.findItem(R.id.menu_item_add_gif_site).setVisible(false);
			mGifSiteExplorer.onPrepareOptionsMenu(menu);
		} else {
			menu.findItem(R.id.menu_item_add_gif_site).setVisible(true);
		}
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
		// An active explorer sees the item first; only items it leaves unhandled reach the cases
		// below.
		if (gifWebSiteExplorerIsActive() && mGifSiteExplorer.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.menu_item_add_gif_site) {
            showAddWebSiteAgreementDialog();
        } else if (item.getItemId() == R.id.menu_item_about_gif_site) {
         	TextView messageView = new TextView(getActivity());
         	// These values go to setPadding, which takes pixels, so the padding is 8 px on every
         	// side.
         	int paddingTopBottom = 8;
         	int paddingLeftRight = 8;
         	messageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
         	messageView.setPadding(paddingLeftRight, paddingTopBottom, paddingLeftRight, paddingTopBottom);
         	// The about text is an HTML raw resource rendered with Html.fromHtml.
         	messageView.setText(Html.fromHtml(Utils.readRawResourceFileIntoString(getActivity(), R.raw.about_gif_site)));
        	AlertDialog dialog = new AlertDialog.Builder(getActivity())
				.setTitle(R.string.about_gif_site)
				.setView(messageView)
				.setPositiveButton(R.string.close, null)
				.create();
        	dialog.show();        	
        } else {
            // For items this fragment doesn't own, the method returns whatever the base class
            // reports.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }
    
	@Override
	public void onItemClick(AdapterView parent, View v, int position, long id) {
		// The list position is passed as the site index to createGifWebSite.
		showSiteExplore(position);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (gifWebSiteExplorerIsActive()) {
			mGifSiteExplorer.onConfigurationChanged(newConfig);
		}
	}

	public ImageFetcher getImageFetcher() {
		return mImageFetcher;
	}
	
	private void showAddWebSiteAgreementDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View dialogView = inflater.inflate(R.layout.web_site_add_agreement, null);
		
		final AlertDialog dialog = builder.setTitle("Term of use")
							.setView(dialogView)
			   				.setPositiveButton(R.string.next_button_label, new DialogInterface.OnClickListener() {
			   					public void onClick(DialogInterface dialog, int which) {
			   						// Accepting the terms leads to choosing the site type.
			   						showWebSiteTypeSelectDialog();
			   					}
			   				})
			   				.setNegativeButton(R.string.cancel, null)
			   				.create();
		// The positive button stays disabled until the terms are accepted
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {
			public void onShow(DialogInterface dialog2) {
				// AlertDialog creates its buttons only when it is shown, so the button is disabled
				// here rather than after create.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
			}
		});
		CheckBox termCheckBox = (CheckBox)dialogView.findViewById(R.id.web_site_add_terms_agree);
		termCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The button is looked up on each change; the checkbox can only be toggled while
				// the dialog is shown, so the button exists by then.
				Button positiveButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				if (isChecked) {
					positiveButton.setEnabled(true);
				} else {
					positiveButton.setEnabled(false);
				}
			}	
		});
		dialog.show();
	}
	
	final void showWebSiteTypeSelectDialog() {
	   	new AlertDialog.Builder(getActivity())
    		.setTitle(R.string.select_gif_site_type)
    		.setItems(R.array.add_gif_site_options, 
    				new DialogInterface.OnClickListener() {
    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    				String []options = getResources().getStringArray(R.array.add_gif_site_options); 
    				// The choice is matched by its displayed text, so the array entries must equal
    				// these string resources exactly.
    				if (options[which].equals(getResources().getString(R.string.site_type_reddit))) {
    					Intent intent = new Intent (getActivity(), GifWebSiteRedditAddWizardActivity.class);
    					startActivity(intent);
    				} else {
	    				Intent intent = new Intent (getActivity(), GifWebSiteAddWizardActivity.class);
	    				// Tumblr uses the generic wizard with a tumblr extra set to true; any
	    				// other type gets the generic wizard without it.
	    				if (options[which].equals(getResources().getString(R.string.site_type_tumblr))) {
	    					intent.putExtra("tumblr", true);
	    				}
	    				startActivity(intent);
    				}
    			}
    		}).create().show();
	}
}
