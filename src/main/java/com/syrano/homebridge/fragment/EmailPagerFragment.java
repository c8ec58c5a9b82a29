/*
 * Shows the emails of one mail account and folder in a swipeable pager, with one email view
 * fragment per page. After the views are bound, afterViews queries the local database and keeps
 * the result list, newest first. The query uses the account, the folder and the optional search
 * text from the fragment arguments. The adapter and the page listener both index that one list by
 * position. Selecting a page marks that email read and writes it back through the same DAO.
 */
package com.syrano.homebridge.fragment;

import de.greenrobot.dao.query.QueryBuilder;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;

import com.syrano.homebridge.R;
import com.syrano.homebridge.SyranoMobileApplication;
import com.syrano.homebridge.constants.ExtrasNames;
import com.syrano.homebridge.database.Email;
import com.syrano.homebridge.database.EmailDao;

import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_email_pager)
public class EmailPagerFragment extends BaseCEFragment {
	@ViewById(R.id.pager)
	public ViewPager pager;

	@AfterViews
	public void afterViews() {
		// The fragment must be created with arguments that hold the account id and the folder
		// code; a missing key reads as 0.
		QueryBuilder<Email> queryBuilder = SyranoMobileApplication
				.getApplication(getActivity()).getDaoSession().getEmailDao()
				.queryBuilder();
		// Emails of the given account and folder
		queryBuilder.where(EmailDao.Properties.MailAccountId.eq(Long.valueOf(getArguments().getLong(ExtrasNames.MAIL_ACCOUNT_ID))),
                        EmailDao.Properties.FolderCode.eq(Integer.valueOf(getArguments().getInt(
                                        ExtrasNames.FOLDER_CODE))));
        // A missing query gives "%%", which matches every non-null sender, subject or text, so
        // only the account and folder conditions narrow the list.
        String searchValue = "%"+(getArguments().getString(
                ExtrasNames.SEARCH_QUERY) == null ? "" : getArguments()
                .getString(ExtrasNames.SEARCH_QUERY)) + "%";
        // Search value matches sender, subject or text
        queryBuilder.whereOr(EmailDao.Properties.From.like(searchValue),
                EmailDao.Properties.Subject.like(searchValue),
                EmailDao.Properties.Text.like(searchValue));
		queryBuilder.orderDesc(EmailDao.Properties.ReceivedAt);
		// Loaded once; the adapter and the listener below index this fixed list by page position,
		// so database changes do not show until the views are rebuilt.
		final List<Email> emails = queryBuilder.build().list();
		pager.setAdapter(new FragmentStatePagerAdapter(
				getChildFragmentManager()) {

			@Override
			public int getCount() {
				return emails.size();
			}

			@Override
			public Fragment getItem(int pos) {
				ViewEmailFragment_ fragment = new ViewEmailFragment_();
				Bundle args = new Bundle();
				args.putLong(ExtrasNames.EMAIL_ID,
						emails.get(pos).getId());
				fragment.setArguments(args);
				fragment.setHasOptionsMenu(true);
				return fragment;
			}

		});
		// POSITION is an index into the sorted list; if it is absent it reads as 0, which is the
		// newest email.
		pager.setCurrentItem(getArguments().getInt(ExtrasNames.POSITION));

		// Registered after setCurrentItem, so the initial positioning does not trigger it; only
		// later page changes mark an email read.
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
			    Email email = emails.get(pos);
			    email.setRead(true);
			    SyranoMobileApplication
					.getApplication(getActivity()).getDaoSession().getEmailDao().update(email);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {	
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	@Override
	public void showMessage(String message, MessageType messageType) {

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_fragment_email_view, menu);
	}
}
