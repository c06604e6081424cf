/*
 * Shows a JourneyDetailFragment for the uuid given in the launching intent and replaces it
 * whenever a new intent arrives. The fragment sends back a string resource id through
 * onFragmentInteraction, which becomes the action bar title. A city chosen through CityList and
 * returned to this activity is passed to the last attached fragment that implements
 * OnActivityInteractionListener.
 */
package com.elretia.jinan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.eltetor.list.main.CityList;
import com.eltetor.list.main.CityModel;
import com.elretia.jinan.GlobalApplication;
import com.elretia.jinan.R;
import com.elretia.jinan.fragment.JourneyDetailFragment;
import com.elretia.jinan.fragment.OnActivityInteractionListener;
import com.elretia.jinan.fragment.OnFragmentInteractionListener;
import com.umeng.common.message.Log;

public class JournerDetailActivity extends ActionBarParent_My implements OnFragmentInteractionListener
{

    private FragmentManager         fragmentManager;
    private FragmentTransaction     fragmentTransaction;
    private OnActivityInteractionListener onActivityInteractionListener;
    private GlobalApplication       globalApplication;
    private String uuidString;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        globalApplication=(GlobalApplication)getApplication();
        setContentView(R.layout.activity_containerfragment);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.headbg));
        Intent intent = getIntent();
        if(intent.hasExtra("alarm_id"))
        {
            uuidString= intent.getStringExtra("alarm_id");
            Log.a("ALARM_ID", "uuidString>:" + uuidString);
        }
        // Read after "alarm_id", so when both extras are present "uuid" wins.
        if (intent.hasExtra("uuid"))
            uuidString= intent.getStringExtra("uuid");
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.parent_modify, JourneyDetailFragment.newInstance(uuidString));
        // commitAllowingStateLoss lets the swap go through even after the activity's state is
        // saved.
        fragmentTransaction.commitAllowingStateLoss();
    }


    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // On a new intent "alarm_id" is read only when the "intent.extra.alarm" extra is present;
        // "uuid" still overrides it, and the fragment is rebuilt either way.
        if (intent.hasExtra("intent.extra.alarm"))
        {
            uuidString = intent.getStringExtra("alarm_id");
        }
        if (intent.hasExtra("uuid"))
            uuidString = intent.getStringExtra("uuid");

        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.parent_modify, JourneyDetailFragment.newInstance(uuidString));
        fragmentTransaction.commitAllowingStateLoss();
    }

    @Override
    public void onFragmentInteraction(Object ...integers)
    {
       // The first argument must be an Integer string resource id; it is unboxed and used as the
       // title.
       int resid= (int) integers[0];
        setActionBarChild(getString(resid));
    }

    @Override
    public void onAttachFragment(Fragment fragment)
    {
        super.onAttachFragment(fragment);
        try
        {
            // A fragment that does not implement the interface makes the cast throw; the exception
            // is caught and the earlier listener stays in place.
            onActivityInteractionListener = (OnActivityInteractionListener) fragment;
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Switches on the result code, not the request code, so any result carrying
        // CityList.RESULT_CITY is forwarded as a CityModel.
        switch(resultCode)
        {
            case CityList.RESULT_CITY:
                data.getStringExtra("city");
                CityModel cityModel =data.getParcelableExtra("cityBean");
                if(null != onActivityInteractionListener)
                    onActivityInteractionListener.dealInFragment(cityModel);
                break;
        }
    }

}
