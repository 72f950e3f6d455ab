/*
 * Screen shown after a wallpaper is applied: it logs whether a video or an image was set, may show
 * the rate prompt, resets the permission show count in LockerService and fills a three-column grid
 * with random recommendations of the same kind from HomeWallPaperRepository. Tapping a
 * recommendation opens a preview screen when WallPaperFileCache already holds the resource and a
 * download screen otherwise, passes the resource as an extra and finishes this activity. A null or
 * empty recommendation list hides the grid and its title instead.
 */
package com.live.screen.locker.wallpaper.applock.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.live.screen.locker.wallpaper.applock.R;
import com.live.screen.locker.wallpaper.applock.application.WallPreferences;
import com.live.screen.locker.wallpaper.applock.stats.EventLogger;
import com.live.screen.locker.wallpaper.applock.util.StatsHelper;
import com.live.screen.locker.wallpaper.applock.util.ScreenUtils;
import com.live.screen.locker.wallpaper.applock.rate.RateUtil;
import com.live.screen.locker.wallpaper.applock.home.data.FilterConfig;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.home.drag.DragWallDownloadActivity;
import com.live.screen.locker.wallpaper.applock.home.drag.DragWallPreviewActivity;
import com.live.screen.locker.wallpaper.applock.home.live.LiveWallAdapter;
import com.live.screen.locker.wallpaper.applock.home.live.LivePreviewConfig;
import com.live.screen.locker.wallpaper.applock.home.live.LiveWallDownloadActivity;
import com.live.screen.locker.wallpaper.applock.home.live.LiveWallPreviewActivity;
import com.live.screen.locker.wallpaper.applock.home.staticw.StaticDownloadActivity;
import com.live.screen.locker.wallpaper.applock.home.staticw.StaticPreviewActivity;
import com.live.screen.locker.wallpaper.applock.home.staticw.StaticWallAdapter;
import com.live.screen.locker.wallpaper.applock.locker.LockerService;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.List;

public class SuccessActivity extends AppCompatActivity  implements LiveWallAdapter.OnItemClickListener, StaticWallAdapter.OnWallSelectListener{

    /**
     * Both views may be hidden by the recommendation callbacks when no resources come back, hence
     * the null checks there.
     */
    private RecyclerView recyclerView;
    private View recommendTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpapper_success);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        recyclerView=findViewById(R.id.rec_list);
        recommendTitle=findViewById(R.id.recommendTitle);
        loadRecommendations();
        RateUtil.showRateIfNeeded(this);
        LockerService.setPermissionShowCount(this,0);
    }

    private void loadRecommendations(){
        // A missing "wall_live" extra defaults to true, so a caller that omits it gets video
        // recommendations.
        if(getIntent().getBooleanExtra("wall_live",true)){
            StatsHelper.onEvent(this,"SetWallPaper","Video");
            loadLiveRecommendations();
        }else{
            StatsHelper.onEvent(this,"SetWallPaper","Image");
            loadStaticRecommendations();
        }
    }

    private void loadLiveRecommendations(){
        HomeWallPaperRepository.getInstance().randomLiveWallPapers(new HomeWallPaperRepository.LiveWallPaperCallback() {
            @Override
            public void onResourcesLoaded(List<WallPaperResource> resource) {
                // INVISIBLE rather than GONE keeps the space of the grid and the title in the
                // layout while showing nothing.
                if(resource==null||resource.size()<=0){
                    if(recyclerView!=null){
                        recyclerView.setVisibility(View.INVISIBLE);
                    }
                    if(recommendTitle!=null){
                        recommendTitle.setVisibility(View.INVISIBLE);
                    }
                    return;
                }else{
                    int spacing=(int)getResources().getDimension(R.dimen.home_grid_margin);
                    // Cell width splits the screen into three columns after four gaps, matching
                    // SpacingItemDecoration's three left gaps plus the one right gap at the row
                    // end; a 1080 px screen with 24 px spacing gives (1080 - 96) / 3 = 328 px.
                    int width=(ScreenUtils.getScreenWidth(SuccessActivity.this)-spacing*4)/3;
                    LiveWallAdapter liveWallAdapter=new LiveWallAdapter(width,resource);
                    liveWallAdapter.setOnItemClickListener(SuccessActivity.this);
                    if(recyclerView!=null){
                        // The layout manager is set together with the decoration because
                        // SpacingItemDecoration casts to GridLayoutManager, and its span count of
                        // 3 must match the divisor used for the width.
                        recyclerView.setLayoutManager(new GridLayoutManager(SuccessActivity.this,3));
                        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
                        recyclerView.setAdapter(liveWallAdapter);
                    }
                }
            }
        },null,6);
    }

    private void loadStaticRecommendations(){
        HomeWallPaperRepository.getInstance().randomStaticWallPapers(new HomeWallPaperRepository.StaticWallPaperCallback() {
            @Override
            public void onResourcesLoaded(List<WallPaperResource> resource) {
                if(resource==null||resource.size()<=0){
                    if(recyclerView!=null){
                        recyclerView.setVisibility(View.INVISIBLE);
                    }
                    if(recommendTitle!=null){
                        recommendTitle.setVisibility(View.INVISIBLE);
                    }
                    return;
                }else{
                    int spacing=(int)getResources().getDimension(R.dimen.home_grid_margin);
                    // Same sizing as the live grid: three columns and four gaps of
                    // home_grid_margin.
                    int width=(ScreenUtils.getScreenWidth(SuccessActivity.this)-spacing*4)/3;
                    StaticWallAdapter staticWallAdapter=new StaticWallAdapter(width,resource);
                    staticWallAdapter.setListener(SuccessActivity.this);
                    if(recyclerView!=null){
                        recyclerView.setLayoutManager(new GridLayoutManager(SuccessActivity.this,3));
                        recyclerView.addItemDecoration(new SpacingItemDecoration(spacing));
                        recyclerView.setAdapter(staticWallAdapter);
                    }
                }
            }
        },null,6);
    }

    /**
     * Routes a tapped video: when the file cache holds it, preview type 0 keyed by the local path
     * and LiveWallPreviewActivity; otherwise type 1 keyed by the remote video and
     * LiveWallDownloadActivity. LivePreviewConfig is written before the start, and both targets
     * get the zip value as "wall_icon", the resource as "extra_wall" and "Success_Video" as group
     * name. This activity then finishes; any exception is swallowed without navigating.
     */
    @Override
    public void onItemClick(WallPaperResource liveWall) {
        if(liveWall==null){
            return;
        }
        try{
            EventLogger.logEvent(this,"SucessPageVideoClicked");
            StatsHelper.onEvent(this,"AllResClickCnt");
            StatsHelper.onEvent(this,"AllVideoResClickCnt");
            StatsHelper.onEvent(this,"SucessPageItemClicked");
            StatsHelper.onEvent(this,"SucessPageVideoItemClicked",liveWall.getContent_name_en());
            Intent intent=new Intent();
            WallPaperFileCache cache=new WallPaperFileCache(this);
            if(cache.isDownloaded(liveWall)){
                LivePreviewConfig.setPreviewType(this,0);
                LivePreviewConfig.setPreviewKey(this,cache.getLocalPath(liveWall));
                intent.setClass(this, LiveWallPreviewActivity.class);
            }else{
                LivePreviewConfig.setPreviewType(this,1);
                LivePreviewConfig.setPreviewKey(this,liveWall.getContent_video());
                intent.setClass(this, LiveWallDownloadActivity.class);
            }
            intent.putExtra("wall_icon",liveWall.getContent_zip());
            intent.putExtra("extra_wall",liveWall);
            intent.putExtra("GroupName","Success_Video");
            startActivity(intent);
            SuccessActivity.this.finish();
        }catch (Exception e){
        }
    }

    /**
     * Same routing as onItemClick for images. A cached resource goes to preview, any other to
     * download, passed under "extra". Drag wallpapers (with a filter) go to the drag screens under
     * "extra_wall", as the static tab routes them.
     */
    @Override
    public void onWallSelected(WallPaperResource staticWall) {
        if(staticWall==null){
            return;
        }
        try{
            EventLogger.logEvent(this,"SucessPageImageClicked");
            StatsHelper.onEvent(this,"AllResClickCnt");
            StatsHelper.onEvent(this,"AllImageResClickCnt");
            StatsHelper.onEvent(this,"SucessPageItemClicked");
            StatsHelper.onEvent(this,"SucessPageImageItemClicked",staticWall.getContent_name_en());
            WallPaperFileCache cache=new WallPaperFileCache(this);
            Intent intent=new Intent();
            // A resource counts as a drag wallpaper only when both the filter name and the filter
            // resource are non-empty; either one alone sends it down the plain static path.
            if(!TextUtils.isEmpty(staticWall.getFilter_name())&&!TextUtils.isEmpty(staticWall.getFilter_resource())){
                // Stored before the cache check, so both the drag preview and the drag download
                // screen start with this zip value already in the filter preferences.
                WallPreferences.FilterConfigPreferences.setFilterConfig(this,"drag_app_pic_path",staticWall.getContent_zip());
                intent.putExtra("extra_wall",staticWall);
                if(cache.isDownloaded(staticWall)){
                    intent.setClass(this, DragWallPreviewActivity.class);
                    // The filter paths point into the local folder, so only a downloaded one has them.
                    String path=cache.getLocalPath(staticWall);
                    // When getFilterConfig returns null neither path preference is written, so any
                    // values stored earlier remain.
                    FilterConfig config=FilterConfig.getFilterConfig(this,path+"/config.json");
                    if(config!=null){
                        // Paths end with a separator: local folder /w/a and particle folder p give
                        // /w/a/p/, and the click effect path is built the same way.
                        WallPreferences.FilterConfigPreferences.setFilterConfigPath(this,path+File.separator+config.getParticle()+File.separator);
                        WallPreferences.FilterConfigPreferences.setClickFilterConfigPath(this,path+File.separator+config.getClick_effect()+File.separator);
                    }
                }else{
                    intent.setClass(this, DragWallDownloadActivity.class);
                }
            }else{
                if(cache.isDownloaded(staticWall)){
                    intent.setClass(this, StaticPreviewActivity.class);
                }else{
                    intent.setClass(this, StaticDownloadActivity.class);
                }
                intent.putExtra("extra",staticWall);
            }
            // Marks image taps; video taps send "Success_Video" instead.
            intent.putExtra("GroupName","Success_Image");
            // This activity finishes after launching, so back from the target does not return
            // here; an exception anywhere above skips both the start and the finish.
            startActivity(intent);
            SuccessActivity.this.finish();
        }catch (Exception e){
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause in onPause so the analytics library can time this
        // page.
        MobclickAgent.onResume(this);
        StatsHelper.onEvent(this,"Page","SuccessActivity");
    }


    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
