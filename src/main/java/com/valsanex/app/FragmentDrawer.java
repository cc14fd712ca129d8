/*
 * Navigation drawer fragment. onCreate loads the drawer titles and the default preferences into
 * static fields. onCreateView builds one row with an icon per title, shows the saved "name", and
 * publishes the social icon views through static fields. The host's setUp call links the drawer
 * toggle to its DrawerLayout and toolbar. A tap on a row is detected by RecyclerTouchListener,
 * forwarded to the listener given through setItemClickListener, and then the drawer closes, so
 * both setUp and setItemClickListener must have run before the first tap.
 */
package com.valsanex.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsanex.R;

import java.util.ArrayList;
import java.util.List;

import ui.navigation.drawer.adapter.NavigationDrawerAdapter;
import ui.navigation.drawer.model.NavDrawerItem;

public class FragmentDrawer extends Fragment {

    private static String TAG = FragmentDrawer.class.getSimpleName();

    public static  SharedPreferences preferences;
    public static  SharedPreferences.Editor preferencesEditor;

    private RecyclerView recyclerView;
    private NavigationDrawerAdapter navAdapter;
    private View drawerContainer;
    private DrawerItemListener itemClickListener;
    private static String[] navTitles = null;
    private DrawerLayout drawerLayout;
    private android.support.v7.app.ActionBarDrawerToggle drawerToggle;
    public static  ImageView googlePlusIcon;
    public static  ImageView twitterIcon;
    public static  ImageView linkedInIcon;
    public static  ImageView facebookIcon;


    /**
     * Needs navTitles, which onCreate fills; before that the static array is null. Icons are
     * chosen by index 0 to 7, indexes 1 and 4 share f_account, and a title past index 7 gets no
     * icon.
     */
    public static List<NavDrawerItem> buildNavItems() {
        List<NavDrawerItem> navigationItems = new ArrayList<>();



        for (int i = 0; i < FragmentDrawer.navTitles.length; i++) {
            NavDrawerItem navItem = new NavDrawerItem();
            navItem.setTitle(FragmentDrawer.navTitles[i]);
            if (i == 0) {
                navItem.setIcon(R.drawable.ic_home);
            } else if (i == 1) {
                navItem.setIcon(R.drawable.f_account);
            } else if (i == 2) {
                navItem.setIcon(R.drawable.f_info);
            } else if (i == 3) {
                navItem.setIcon(R.drawable.f_faq);
            } else if (i == 4) {
                navItem.setIcon(R.drawable.f_account);
            } else if (i == 5) {
                navItem.setIcon(R.drawable.tips);
            }
            else if (i == 6) {
                navItem.setIcon(R.drawable.mediarate);
            }
            else if (i == 7) {
                navItem.setIcon(R.drawable.contactus);
            }

            navigationItems.add(navItem);
        }

        return navigationItems;
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_navigation_drawer,
                container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.drawerList);
        TextView name= (TextView) view.findViewById(R.id.name);

         googlePlusIcon = (ImageView) view.findViewById(R.id.googleplus);
         twitterIcon = (ImageView) view.findViewById(R.id.twitter);
         linkedInIcon = (ImageView) view.findViewById(R.id.linkedin);
         facebookIcon = (ImageView) view.findViewById(R.id.facebook);

        // preferences is set in onCreate, which the fragment lifecycle runs before onCreateView; a
        // missing name shows empty text.
        name.setText(preferences.getString("name",""));

        navAdapter = new NavigationDrawerAdapter(getActivity(), buildNavItems());

        recyclerView.setAdapter(navAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                recyclerView, new ClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                itemClickListener.onDrawerItemSelected(view, position);
                drawerLayout.closeDrawer(drawerContainer);

            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        }));

        return view;
    }


    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        // drawerContainer is the view that onItemClick later closes, found by id in the host
        // activity.
        drawerContainer = getActivity().findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new android.support.v7.app.ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Invalidating the menu lets the host rebuild its options for the open or closed
                // state.
                FragmentDrawer.this.getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                FragmentDrawer.this.getActivity().invalidateOptionsMenu();
            }


            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // The toolbar fades only halfway: an offset of 0 gives alpha 1, and a fully open
                // drawer (1) gives 0.5.
                toolbar.setAlpha(1 - slideOffset / 2);
            }
        };

        this.drawerLayout.setDrawerListener(drawerToggle);
        // syncState is posted so it runs after the layout has restored its open or closed state,
        // keeping the toggle icon consistent with it.
        this.drawerLayout.post(new Runnable() {


            @Override
            public void run() {
                drawerToggle.syncState();
            }

        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // drawer labels
        navTitles = getActivity().getResources().getStringArray(R.array.nav_drawer_items);
        // preference class
        preferences= PreferenceManager.getDefaultSharedPreferences(getActivity());
        preferencesEditor = preferences.edit();
    }

    public void setItemClickListener(DrawerItemListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }


    public static interface ClickListener {
        public void onItemClick(View view, int position);

        public void onItemLongClick(View view, int position);
    }

    static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private ClickListener listener;

        public RecyclerTouchListener(Context context, final RecyclerView recyclerView, final ClickListener listener) {
            this.listener = listener;
            gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    // Returning true makes the detector report the up event of a single tap, which
                    // is what onInterceptTouchEvent treats as a click.
                    return true;
                }

                @Override
                public void onLongPress(MotionEvent e) {
                    View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                    if (child != null && listener != null) {
                        listener.onItemLongClick(child, recyclerView.getChildPosition(child));
                    }
                }
            });
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The child and listener checks come first, so events outside any row never reach the
            // detector.
            if (child != null && listener != null && gestureDetector.onTouchEvent(e)) {
                listener.onItemClick(child, rv.getChildPosition(child));
            }
            // Returning false keeps scrolling and the rows' own touch handling working.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {

        }
    }

    public static interface DrawerItemListener {
        public void onDrawerItemSelected(View view, int position);
    }


    public void closeDrawer() {
        // drawerLayout comes from setUp, so this must not be called before it.
        drawerLayout.closeDrawers();
    }
}
