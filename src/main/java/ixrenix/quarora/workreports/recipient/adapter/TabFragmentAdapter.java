/*
 * Supplies a two-tab pager: position 0 is the contact fragment and any other position is the organ
 * fragment. The tab titles are translated through MultiLanguageKt. Both fragments are built once
 * in the constructor and exposed through getters, so the host can reach the same instances the
 * pager shows. The four-argument constructor also passes the token and tenant code to both
 * fragments.
 */
package ixrenix.quarora.workreports.recipient.adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.ixrenix.apaas.utils.MultiLanguageKt;

import ixrenix.quarora.workreports.recipient.activity.RecipientContactFragment;
import ixrenix.quarora.workreports.recipient.activity.RecipientOrganFragment;

public class TabFragmentAdapter extends FragmentPagerAdapter {


    private Context mContext;

    /**
     * The page count comes from this array's length, so adding a title without extending getItem
     * would show the organ fragment again.
     */
    private String[] tabTitles = {MultiLanguageKt.translate("人员"),MultiLanguageKt.translate("组织架构")};//这里是顶部的文字

    private RecipientContactFragment contactFragment;
    private RecipientOrganFragment organFragment;

    public TabFragmentAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        contactFragment = new RecipientContactFragment();
        organFragment = new RecipientOrganFragment();
    }

    public TabFragmentAdapter(FragmentManager fm, Context context, String token, String tenantCode) {
        super(fm);
        mContext = context;
        contactFragment = new RecipientContactFragment();
        contactFragment.setUserInfo(token,tenantCode);
        organFragment = new RecipientOrganFragment();
        organFragment.setUserInfo(token,tenantCode);
    }


    @Override
    public CharSequence getPageTitle(int position) {
        return tabTitles[position];
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? contactFragment: organFragment;
    }

    @Override
    public int getCount() {
        return tabTitles.length;

    }

    public RecipientContactFragment getContactFragment(){
        return contactFragment;
    }

    public RecipientOrganFragment getOrganFragment(){
        return organFragment;
    }

}
