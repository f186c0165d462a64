package br.com.ixbevik.mobitrainer.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import br.com.ixbevik.mobitrainer.Config;
import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.database.TableDesign;
import br.com.ixbevik.mobitrainer.database.TableMessage;
import br.com.ixbevik.mobitrainer.database.TableUser;
import br.com.ixbevik.mobitrainer.objects.Design;
import br.com.ixbevik.mobitrainer.objects.User;
import br.com.ixbevik.mobitrainer.tasks.CheckMessageTask;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.DisplayUtils;
import br.com.ixbevik.mobitrainer.utils.ImageUtils;
import br.com.ixbevik.mobitrainer.utils.SharedUtils;
import br.com.ixbevik.mobitrainer.utils.TypefaceSpan;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.IOException;

/**
 * Home screen. It brands the action bar from the first stored Design row, shows an auto-swiping
 * pager of highlight images, and toggles the chat, blog and class buttons from shared flags on
 * every resume.
 */
public class FragmentMain extends Fragment
{
    private static final String TAG = "FragmentMain";

    private CirclePageIndicator mIndicator;
    private ViewPager mPager;
    private PagerAdapter mPagerAdapter;
    private LinearLayout btn_treinos, btn_historico, btn_blog, btn_mensagens, btn_aulas;
    private View line_btn_mensagens, line_btn_blog, line_btn_aulas;
    private AnimateHome anim;
    private String imagesPath;
    private Design design;
    private SharedUtils sharedUtils;
    private TextView message_count;
    private User user;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        sharedUtils = new SharedUtils(getActivity());

        UtilLog.LOGD(TAG,"onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        ActionBar actionBar = activity.getSupportActionBar();
        actionBar.show();

        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setHomeButtonEnabled(false);

        // Design Navbar
        TableDesign tblDesign = new TableDesign(getActivity());
        if (tblDesign.getDesignCount() > 0)
        {
            design = tblDesign.getAllDesign().get(0);
            if (design != null)
            {
                String name = design.getAppName();
                // An empty app name falls back to the default title, which also gets the custom
                // typeface further down.
                if (name.length() <= 0) name = "MOBITRAINER";

                // StatusBar
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    Window window = activity.getWindow();
                    // The status bar uses a darker shade of the navigation color. Below, the "0x"
                    // prefix is turned into "#" so that Color.parseColor accepts values such as
                    // "0xFF3366" as "#FF3366".
                    window.setStatusBarColor(Color.parseColor(DesignUtils.darkenColor(design.getNavColor())));
                }
                // Name
                SpannableString s = new SpannableString(name.toUpperCase());
                actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor(design.getNavColor().replace("0x", "#"))));
                s.setSpan(new ForegroundColorSpan(Color.parseColor(design.getNavTitleColor().replace("0x", "#"))), 0, s.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                // The custom font is applied only to the default brand name, never to a custom app
                // name.
                if (name.toUpperCase().equals("MOBITRAINER"))
                    s.setSpan(new TypefaceSpan(getActivity(), "Montserrat.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                actionBar.setTitle(s);
            }
            else
            {
                SpannableString s = new SpannableString("MOBITRAINER");
                s.setSpan(new TypefaceSpan(getActivity(), "Montserrat.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                actionBar.setTitle(s);
            }
        }
        else
        {
            SpannableString s = new SpannableString("MOBITRAINER");
            s.setSpan(new TypefaceSpan(getActivity(), "Montserrat.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(s);
        }

        mPager = (ViewPager) view.findViewById(R.id.vwp_home_pager);
        mIndicator = (CirclePageIndicator) view.findViewById(R.id.vpi_home_indicator);
        btn_treinos = (LinearLayout) view.findViewById(R.id.btn_home_treinos);
        btn_historico = (LinearLayout) view.findViewById(R.id.btn_home_historico);
        btn_blog = (LinearLayout) view.findViewById(R.id.btn_home_blog);
        btn_mensagens = (LinearLayout) view.findViewById(R.id.btn_home_mensagens);
        btn_aulas = (LinearLayout) view.findViewById(R.id.btn_home_aulas);

        line_btn_mensagens = view.findViewById(R.id.line_btn_home_mensagens);
        line_btn_blog = view.findViewById(R.id.line_btn_home_blog);
        line_btn_aulas = view.findViewById(R.id.line_btn_home_aulas);

        message_count = (TextView) view.findViewById(R.id.home_message_counter);

        // Design Buttons
        DesignUtils.applySelector(btn_treinos, "#DDDDDD", "#FFFFFF");
        DesignUtils.applySelector(btn_historico, "#DDDDDD", "#FFFFFF");
        DesignUtils.applySelector(btn_blog, "#DDDDDD", "#FFFFFF");
        DesignUtils.applySelector(btn_mensagens, "#DDDDDD", "#FFFFFF");
        DesignUtils.applySelector(btn_aulas, "#DDDDDD", "#FFFFFF");

        // Path
        String displayRes = new DisplayUtils().getDisplay(getActivity());
        StringBuilder sb = new StringBuilder();
        sb.append(getActivity().getFilesDir().getPath());
        sb.append("/");
        sb.append("destaques");
        sb.append("/");
        sb.append("android_");
        // The image folder depends on display density, for example filesDir +
        // "/destaques/android_" + displayRes.
        sb.append(displayRes);
        imagesPath = sb.toString();

        File file = new File(imagesPath);
        // The first run copies the bundled images from assets into this folder. Later runs reuse
        // the copy. copy() always ends in animate(), so anim is set on both paths.
        if (!file.exists()) copy(displayRes, imagesPath, file);
        else animate(file);

        btn_treinos.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SharedUtils sharedUtils = new SharedUtils(getActivity());
                if (sharedUtils.getIntFromShared("Level") == Config.USER_LEVEL_MASTERTRAINER || sharedUtils.getIntFromShared("Level") == Config.USER_LEVEL_TRAINER)
                {
                    Intent intent = new Intent(getActivity(), ActivityManagerTreinos.class);
                    startActivity(intent);
                }
                else
                {
                    TableUser tblUser = new TableUser(getActivity());
                    // A missing AdminId becomes user 0. The user record is reloaded on every
                    // click, not cached.
                    user = tblUser.getUser(Integer.valueOf(FragmentMain.this.sharedUtils.getStringFromShared("AdminId", "0")));
                    Intent intent = new Intent(getActivity(), ActivityTreinos.class);
                    intent.putExtra("isHistory", false);
                    intent.putExtra("TraineeID", user.getServerid());
                    startActivity(intent);
                }

            }
        });

        btn_historico.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(getActivity(), ActivityHistorico.class));
            }
        });

        btn_blog.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(getActivity(), BlogActivity.class));
            }
        });

        btn_mensagens.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent conversaActivity = new Intent(getActivity(), ActivityMensagens.class);

                Bundle bundle = new Bundle();
                // The recipient comes from the "UserTRainerId" key, spelled exactly as stored.
                bundle.putString("yrecipient", sharedUtils.getStringFromShared("UserTRainerId", "0"));
                conversaActivity.putExtras(bundle);
                startActivity(conversaActivity);
            }
        });

        btn_aulas.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent classScheduleActivity = new Intent(getActivity(), ActivityClassSchedule.class);

                startActivity(classScheduleActivity);
            }
        });

        return view;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        // anim is created in onCreateView through animate(), which runs before onStart, so it is
        // set by the time this line runs.
        anim.startAnimation();
        UtilLog.LOGD(TAG,"onStart");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        // Pending swipes are removed so the handler does not keep paging while the screen is
        // hidden.
        anim.stopAnimation();
        UtilLog.LOGD(TAG,"onStop");
    }

    public void animStart()
    {
        anim.startAnimation();
    }

    public void animStop()
    {
        anim.stopAnimation();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_mais, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu)
    {
        super.onPrepareOptionsMenu(menu);
        if (design != null)
            DesignUtils.applyMenuDesign(getActivity(), menu, design, R.id.action_mais, R.drawable.ic_menu_mais);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {

            case R.id.action_mais:
                FragmentManager mgr = getActivity().getSupportFragmentManager();
                FragmentTransaction trx = mgr.beginTransaction();
                trx.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                trx.replace(R.id.container, new FragmentMais(), "FRAGMENT_MAIS");
                trx.addToBackStack(null);
                trx.commit();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void copy(String res, String path, File file)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("destaques");

        ImageUtils imageUtils = new ImageUtils();
        try
        {
            // The folder is created before copying so that the target path exists. A failed copy
            // is ignored, and animate() still runs on whatever files are present.
            file.mkdirs();
            imageUtils.copyFromAssets(getActivity(), sb.toString(), path);
        }
        catch (IOException e)
        {
        }
        finally
        {
            animate(file);
        }
    }

    public void animate(File file)
    {
        if (file != null)
        {
            // file.list() returns the file names without their path. The adapter joins each name
            // with imagesPath, and the number of names sets both the page count and the swipe wrap
            // point.
            String[] fileNames = file.list();
            mPagerAdapter = new ScreenSlidePagerAdapter(getChildFragmentManager(), imagesPath, fileNames);
            mPager.setAdapter(mPagerAdapter);
            mPager.setPageTransformer(false, new CustomPageTransformer());
            mIndicator.setViewPager(mPager);
            anim = new AnimateHome(mPager, fileNames.length);
        }
    }

    public class CustomPageTransformer implements ViewPager.PageTransformer
    {
        @Override
        public void transformPage(View view, float position)
        {
            float xPosition;

            int width = view.getWidth();
            View img_destaque = view.findViewById(R.id.img_destaque);

            // Pages further left than one width are left alone. Pages past +1 fall through with no
            // change as well.
            if (position < -1) return; // [-Infinity,-1)
                // Esta página está fora da tela à esquerda
            else if (position <= 0)
            {
                // The page is pinned in place by cancelling the pager's own slide, so pages
                // cross-fade instead. At position -0.3 the outgoing image fades to alpha 0.7, and
                // the incoming page at +0.3 also reaches 0.7.
                xPosition = -width * position;
                view.setTranslationX(xPosition);
                if (img_destaque != null) img_destaque.animate().alpha(1 + position).setDuration(600);
            }
            else if (position <= 1)
            {
                xPosition = -width * position;
                view.setTranslationX(xPosition);
                if (img_destaque != null) img_destaque.animate().alpha(1 - position).setDuration(600);
            }
        }
    }

    // SlidePager
    private class ScreenSlidePagerAdapter extends FragmentStatePagerAdapter
    {

        private String[] fileNames;
        private String filePath;

        public ScreenSlidePagerAdapter(FragmentManager fragmentManager,
                                       String path,
                                       String[] fileNames)
        {
            super(fragmentManager);
            filePath = path;
            this.fileNames = fileNames;
        }

        @Override
        public Fragment getItem(int position)
        {
            // Each page gets its folder and file name as arguments, so FragmentStatePagerAdapter
            // can rebuild it after destroying it.
            FragmentDestaque frag = new FragmentDestaque();
            Bundle args = new Bundle();
            args.putString("path", filePath);
            args.putString("name", fileNames[position]);
            frag.setArguments(args);
            return frag;
        }

        @Override
        public int getCount()
        {
            return fileNames.length;
        }
    }

    // AutoSwipe
    private class AnimateHome
    {
        final Handler handler = new Handler();
        final Runnable run;

        private AnimateHome(final ViewPager viewPager,
                            final int imgCount)
        {
            run = new Runnable()
            {
                @Override
                public void run()
                {
                    // After the last image it jumps back to index 0 without animation. With 3
                    // images, index 2 goes to 0.
                    if (viewPager.getCurrentItem() + 1 > imgCount - 1)
                        viewPager.setCurrentItem(0, false);
                    else viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, false);
                    // The task posts itself again, so the pager advances every 5 seconds until
                    // stopAnimation removes the callback.
                    handler.postDelayed(this, 5000);
                }
            };
        }

        private void startAnimation()
        {
            // The first swipe comes 5 seconds after start, not right away. Calling start twice
            // without a stop would queue two loops.
            handler.postDelayed(run, 5000);
        }

        private void stopAnimation()
        {
            handler.removeCallbacks(run);
        }
    }

    @Override
    public void onResume()
    {
        UtilLog.LOGD(TAG,"onResume");
        super.onResume();

        // These run on every resume, so flags or unread counts changed on other screens show up
        // when the user returns.
        showChat();
        showClassSchedule();
        setMessageCounter();
        showBlog();
        checkMessage();
    }

    public void showChat()
    {
        UtilLog.LOGD(TAG,"showChat");
        SharedUtils sharedUtils = new SharedUtils(getActivity());
        UtilLog.LOGD(TAG,"CHAT_HAS: " + sharedUtils.getIntFromShared("ChatHas"));
        // The button is shown only when the flag is exactly 1. Any other value hides both the
        // button and its divider line.
        if (sharedUtils.getIntFromShared("ChatHas") == 1)
        {
            btn_mensagens.setVisibility(View.VISIBLE);
            line_btn_mensagens.setVisibility(View.VISIBLE);
        }
        else
        {
            btn_mensagens.setVisibility(View.GONE);
            line_btn_mensagens.setVisibility(View.GONE);
        }
    }

    public void showBlog()
    {
        UtilLog.LOGD(TAG,"showBlog");
        SharedUtils sharedUtils = new SharedUtils(getActivity());
        UtilLog.LOGD(TAG,"BLOG_HAS: " + sharedUtils.getIntFromShared("BlogHas"));
        if (sharedUtils.getIntFromShared("BlogHas") == 1)
        {
            btn_blog.setVisibility(View.VISIBLE);
            line_btn_blog.setVisibility(View.VISIBLE);
        }
        else
        {
            btn_blog.setVisibility(View.GONE);
            line_btn_blog.setVisibility(View.GONE);
        }
    }

    public void showClassSchedule()
    {
        UtilLog.LOGD(TAG,"showClassSchedule");
        SharedUtils sharedUtils = new SharedUtils(getActivity());
        UtilLog.LOGD(TAG,"CLASSSCHEDULE_HAS: " + sharedUtils.getIntFromShared("ClassScheduleHas"));
        if (sharedUtils.getIntFromShared("ClassScheduleHas") == 1)
        {
            btn_aulas.setVisibility(View.VISIBLE);
            line_btn_aulas.setVisibility(View.VISIBLE);
        }
        else
        {
            btn_aulas.setVisibility(View.GONE);
            line_btn_aulas.setVisibility(View.GONE);
        }
    }

    public void setMessageCounter()
    {
        int counter = new TableMessage(getActivity()).getTotalUnread(Integer.valueOf(sharedUtils.getStringFromShared("UserServerId", "0")));
        UtilLog.LOGD(TAG,"Mensagens não lidas: " + counter);
        // A zero count hides the badge instead of showing "0".
        if (counter > 0)
        {
            message_count.setText(String.valueOf(counter));
            message_count.setVisibility(View.VISIBLE);
        }
        else
            message_count.setVisibility(View.GONE);
    }

    // Check for new Message
    private void checkMessage()
    {
        UtilLog.LOGD(TAG,"CHAT_HAS: " + sharedUtils.getIntFromShared("ChatHas"));

        if (sharedUtils.getIntFromShared("ChatHas") == 1)
        {
            // The check is skipped while logged out, while offline, or during a sync, which the
            // "isUpdating" flag marks.
            if (sharedUtils.getBooleanFromShared("Login", false)
                    && AndroidUtils.isNetworkAvailable(getActivity())
                    && !sharedUtils.getBooleanFromShared("isUpdating", false))
            {
                // Load the logged-in user
                TableUser tblUser = new TableUser(getActivity());
                user = tblUser.getUser(Integer.valueOf(sharedUtils.getStringFromShared("AdminId", "0")));

                if (user == null)
                {
                    Log.e(TAG, "User is null");
                    return;
                }

                // A user with _id 0 or lower is treated as not loaded, so no request is sent.
                if (user.get_id() > 0)
                {
                    // Check Message Task
                    new CheckMessageTask(getActivity(), user, new CheckMessageTask.CheckMessageCallback()
                    {
                        @Override
                        public void callback(int total, boolean conn)
                        {
                            UtilLog.LOGI(TAG, "final da task");
                            // The task can finish after the fragment is hidden, so the badge is
                            // refreshed only while the fragment is visible.
                            if (isVisible()) setMessageCounter();
                            else UtilLog.LOGD(TAG, "Nao esta visivel");
                        }
                    }).execute();
                }
            }
            else UtilLog.LOGD(TAG,"Rede indisponível ou usuário não está logado.");
        }
    }
}
