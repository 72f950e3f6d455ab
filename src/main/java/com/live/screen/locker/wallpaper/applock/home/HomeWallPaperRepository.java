/*
 * Keeps the wallpaper lists the home screen shows, split into a live set and a static set, in one
 * shared instance. Each set starts with a single built-in asset resource, wrapped in a group list
 * under the key "Local". Callers add more group lists by key, and each accepted call rebuilds that
 * set's flat resource list, sorted by content order. The loaders query LitePal rows marked
 * downloaded on a background executor, delete rows whose file is gone, and hand the rest back on
 * the main thread. The random pickers draw from the current flat lists in the same way.
 */
package com.live.screen.locker.wallpaper.applock.home;

import android.content.Context;
import android.text.TextUtils;

import com.live.screen.locker.wallpaper.applock.home.data.HomeDataItem;
import com.live.screen.locker.wallpaper.applock.home.data.WallPaperResource;
import com.live.screen.locker.wallpaper.applock.home.data.WallResourceGroup;
import com.live.screen.locker.wallpaper.applock.home.data.WallResourceSubGroup;
import com.live.screen.locker.wallpaper.applock.util.download.TaskExecutors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.litepal.LitePal;

public class HomeWallPaperRepository {
    /**
     * Created lazily by getInstance; the constructor is private, so all callers share this one
     * object.
     */
    private static HomeWallPaperRepository instance = null;

    /**
     * Keyed by whatever string callers pass to setLiveGroups. The built-in group sits under
     * "Local", so passing that key replaces it.
     */
    private Map<String, List<WallResourceGroup>> liveGroups = new HashMap<>(); //all live wall paper's group data

    private Map<String, List<WallResourceGroup>> staticGroups = new HashMap<>(); //all static wall paper's group data

    /**
     * Keyed by a non-negative group id; see setSubGroup.
     */
    private Map<Long, WallResourceSubGroup> subGroups = new HashMap<>(); //sub group data

    /**
     * A flat, sorted view that setLiveGroups rebuilds and the random picker reads.
     * getLiveResources returns this list object itself.
     */
    private List<WallPaperResource> liveResources = new ArrayList<>();  //live wall paper

    private List<WallPaperResource> staticResources = new ArrayList<>();   //static wall paper

    private List<WallResourceGroup> defaultLiveGroups = null;

    /**
     * Kept so that setLiveGroups can fall back to this single resource while only one key is
     * stored.
     */
    private WallPaperResource defaultLiveResource = null;

    private List<WallResourceGroup> defaultStaticGroups = null;

    /**
     * The static counterpart of defaultLiveResource, used the same way by setStaticGroups.
     */
    private WallPaperResource defaultStaticResource = null;

    HomeDataItem homeDataItem = null;

    /**
     * Seeds both sets before any caller can reach the instance, so each resource list holds one
     * entry from the start.
     */
    private HomeWallPaperRepository() {
        initLiveData();
        initStaticData();
    }

    /**
     * Checks twice: the outer test skips the lock once the instance exists, and the inner test
     * stops two threads that both saw null from each building one.
     */
    public static HomeWallPaperRepository getInstance() {
        if (instance == null) {
            synchronized (HomeWallPaperRepository.class) {
                if (instance == null) {
                    instance = new HomeWallPaperRepository();
                }
            }
        }
        return instance;
    }

    /**
     * Builds the one live resource from bundled assets and nests it as resource, then sub group
     * 10, then group 10, then a one-item list stored under "Local". The same objects become the
     * defaults, and the list is returned.
     */
    private List<WallResourceGroup> initLiveData() {
        WallPaperResource data = new WallPaperResource();
        data.setOnlineRes(false);
        data.setContent_name_en("Aurora");
        data.setContent_name_cn("Aurora");
        data.setContent_name_hk("Aurora");
        data.setGroup_id(0);
        data.setContent_icon("file:///android_asset/WallPaper/video/" + "Aurora_icon.png");
        data.setContent_zip("file:///android_asset/WallPaper/video/" + "Aurora_big_icon.jpg");
        data.setContent_video("file:///android_asset/WallPaper/video/" + "Aurora_video.mp4");
        // Order 3 decides where this entry lands once setLiveGroups sorts it with other resources.
        // For example, orders 5, 3 and 1 sort to 1, 3, 5, so this entry would come second.
        data.setContent_order(3);
        WallResourceSubGroup subGroup = new WallResourceSubGroup();
        subGroup.setSid(0);
        subGroup.setGid(10);
        subGroup.setSub_name("Local");
        subGroup.setSub_name_en("Local");
        subGroup.setSub_name_hk("Local");
        subGroup.setSort_num(0);
        List<WallPaperResource> sub_data = new ArrayList<>();
        sub_data.add(data);
        subGroup.setData(sub_data);

        WallResourceGroup wallResourceGroup = new WallResourceGroup();
        wallResourceGroup.setId(10);
        wallResourceGroup.setName("Local");
        wallResourceGroup.setIcon("file:///android_asset/WallPaper/video/" + "Aurora_icon.png");
        wallResourceGroup.setIndex(0);
        List<WallResourceSubGroup> subGroups = new ArrayList<>();
        subGroups.add(subGroup);
        wallResourceGroup.setSub_group(subGroups);

        List<WallResourceGroup> wallResourceGroups = new ArrayList<>();
        wallResourceGroups.add(wallResourceGroup);

        liveGroups.put("Local",wallResourceGroups);
        liveResources.add(data);

        defaultLiveGroups = wallResourceGroups;
        defaultLiveResource = data;

        return wallResourceGroups;
    }

    /**
     * Mirrors initLiveData for the static set, with group and sub group id 15, an image in place
     * of a video, and content order 0.
     */
    private List<WallResourceGroup> initStaticData() {
        WallPaperResource data = new WallPaperResource();
        data.setOnlineRes(false);
        data.setContent_name_en("Waterfall");
        data.setContent_name_cn("Waterfall");
        data.setContent_name_hk("Waterfall");
        data.setGroup_id(0);
        data.setContent_icon("file:///android_asset/WallPaper/static/" + "Waterfall_icon.png");
        data.setContent_zip("file:///android_asset/WallPaper/static/" + "Waterfall.jpg");
        // Order 0 puts this resource ahead of any resource with a higher order after sorting.
        data.setContent_order(0);

        WallResourceSubGroup subGroup = new WallResourceSubGroup();
        subGroup.setSid(0);
        subGroup.setGid(15);
        subGroup.setSub_name("Local");
        subGroup.setSub_name_en("Local");
        subGroup.setSub_name_hk("Local");
        subGroup.setSort_num(0);
        List<WallPaperResource> sub_data = new ArrayList<>();
        sub_data.add(data);
        subGroup.setData(sub_data);

        WallResourceGroup wallResourceGroup = new WallResourceGroup();
        wallResourceGroup.setId(15);
        wallResourceGroup.setName("Local");
        wallResourceGroup.setIcon("file:///android_asset/WallPaper/static/" + "Waterfall_icon.png");
        wallResourceGroup.setIndex(0);
        List<WallResourceSubGroup> subGroups = new ArrayList<>();
        subGroups.add(subGroup);
        wallResourceGroup.setSub_group(subGroups);

        List<WallResourceGroup> wallResourceGroups = new ArrayList<>();
        wallResourceGroups.add(wallResourceGroup);

        staticGroups.put("Local",wallResourceGroups);
        staticResources.add(data);

        defaultStaticGroups = wallResourceGroups;
        defaultStaticResource = data;

        return wallResourceGroups;
    }


    public HomeDataItem getHomeDataItem() {
        return homeDataItem;
    }

    public List<WallPaperResource> getLiveResources() {
        return liveResources;
    }

    public List<WallPaperResource> getStaticResources() {
        return staticResources;
    }

    /**
     * Ignores an empty key or null groups. Otherwise it stores the groups, builds a new resource
     * list from scratch and swaps it in with one assignment.
     */
    public void setLiveGroups(String key,List<WallResourceGroup> groups) {
        if (!TextUtils.isEmpty(key) && groups != null) {
            liveGroups.put(key,groups);
            List<WallPaperResource> result = new ArrayList<>();
            // While only one key is stored, the groups are not walked: the list falls back to the
            // built-in resource alone, whatever that key holds, for example after a call with the
            // key "Local".
            if (liveGroups.size() > 1) {
                // HashMap key order is unspecified, so the gathered order is arbitrary until the
                // sort below. Null or empty group, sub group and data lists are skipped.
                for(String skey : liveGroups.keySet()) {
                    List<WallResourceGroup> groupList = liveGroups.get(skey);
                    if (groupList != null && groupList.size() > 0) {
                        for (WallResourceGroup wallGroup : groupList) {
                            List<WallResourceSubGroup> subGroupList = wallGroup.getSub_group();
                            if (subGroupList != null && subGroupList.size() > 0) {
                                for (WallResourceSubGroup group : subGroupList) {
                                    List<WallPaperResource> datas = group.getData();
                                    if (datas != null && datas.size() > 0) {
                                        result.addAll(datas);
                                    }
                                }
                            }
                        }

                    }
                }
                // The raw Comparator casts each item and orders by content order, ascending.
                // Collections.sort is stable, so equal orders keep their gathering order, and a
                // null entry compares as equal.
                Collections.sort(result,new Comparator(){
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareResources((WallPaperResource)o1,(WallPaperResource)o2);
                    }
                    public int compareResources(WallPaperResource resource1, WallPaperResource resource2) {
                        int result = 0;
                        if (resource1 != null && resource2 != null) {
                            if (resource1.getContent_order() < resource2.getContent_order()) {
                                result =  -1;
                            } else if (resource1.getContent_order() > resource2.getContent_order()) {
                                result = 1;
                            }
                        }
                        return result;
                    }
                });

            } else {
                // The default resource is added even when the single stored key holds other data.
                result.add(defaultLiveResource);
            }
            // Replaces the field rather than editing the list, so a list handed out earlier by
            // getLiveResources keeps its old contents.
            liveResources = result;
        }
    }

    /**
     * Negative ids are ignored. A null group removes any entry under that id instead of storing
     * null.
     */
    public void setSubGroup(long groupId,WallResourceSubGroup group) {
        if (groupId < 0) {
            return;
        }
        if (group != null) {
            subGroups.put(groupId,group);
        } else {
            if (subGroups.containsKey(groupId)) {
                subGroups.remove(groupId);
            }
        }
    }

    /**
     * Stores dataItem as given; passing null clears the stored item.
     */
    public void setHomeDataItem(String jsonData,HomeDataItem dataItem) {
        if (dataItem != null) {
            this.homeDataItem = dataItem;
        } else {
            this.homeDataItem = null;
        }
    }

    /**
     * Applies the same rules as setLiveGroups to staticGroups: it ignores an empty key or null
     * groups, falls back to the built-in static resource while only one key is stored, and
     * otherwise gathers and sorts every resource by content order.
     */
    public void setStaticGroups(String key, List<WallResourceGroup> groups) {
        if (!TextUtils.isEmpty(key) && groups != null) {
            staticGroups.put(key, groups);
            List<WallPaperResource> result = new ArrayList<>();
            if (staticGroups.size() > 1) {
                for(String skey : staticGroups.keySet()) {
                    List<WallResourceGroup> groupList = staticGroups.get(skey);
                    if (groupList != null && groupList.size() > 0) {
                        for (WallResourceGroup wallGroup : groupList) {
                            List<WallResourceSubGroup> subGroupList = wallGroup.getSub_group();
                            if (subGroupList != null && subGroupList.size() > 0) {
                                for (WallResourceSubGroup group : subGroupList) {
                                    List<WallPaperResource> datas = group.getData();
                                    if (datas != null && datas.size() > 0) {
                                        result.addAll(datas);
                                    }
                                }
                            }
                        }

                    }
                }

                Collections.sort(result,new Comparator(){
                    @Override
                    public int compare(Object o1, Object o2) {
                        return compareResources((WallPaperResource)o1,(WallPaperResource)o2);
                    }
                    public int compareResources(WallPaperResource resource1, WallPaperResource resource2) {
                        int result = 0;
                        if (resource1 != null && resource2 != null) {
                            if (resource1.getContent_order() < resource2.getContent_order()) {
                                result =  -1;
                            } else if (resource1.getContent_order() > resource2.getContent_order()) {
                                result = 1;
                            }
                        }
                        return result;
                    }
                });
            } else {
                result.add(defaultStaticResource);
            }
            staticResources = result;


        }
    }

    /**
     * Runs the query and file checks on the shared background executor, then posts the surviving
     * rows to the main thread. The callback may be null; the query and any row deletions still
     * happen.
     */
    public void loadLiveWallPapers(final Context context, final LiveWallPaperCallback callback) {
        TaskExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // LitePal binds the values to the placeholders in order, selecting live rows whose
                // downloaded column is "1".
                List<WallPaperResource> results = LitePal.where("wall_type = ? and downloaded = ?",
                        "wall_live","1")
                        .find(WallPaperResource.class);
                // Building the cache can wipe the wallpaper directory on its first ever
                // construction. In that case every row found here fails the check below and is
                // deleted.
                WallPaperFileCache fileCache = new WallPaperFileCache(context.getApplicationContext());
                final List<WallPaperResource> resultTemp = new ArrayList<WallPaperResource>();
                if (results != null && results.size() > 0) {
                    for (WallPaperResource t : results) {
                        // A row counts only if its file exists and a downloaded row with the same
                        // English name exists. Otherwise the row is removed from the database, so
                        // later loads won't return it.
                        if (fileCache.isDownloaded(t)) {
                            resultTemp.add(t);
                        } else {
                            t.delete();
                        }
                    }
                }
                // resultTemp is final so the main-thread runnable can capture it. The list posted
                // is never null, only possibly empty.
                TaskExecutors.MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResourcesLoaded(resultTemp);
                        }
                    }
                });
            }
        });
    }

    /**
     * Follows the same flow as loadLiveWallPapers, but matches both the drag and the static types.
     */
    public void loadStaticWallPapers(final Context context, final StaticWallPaperCallback callback) {
        TaskExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<WallPaperResource> results = LitePal.where("(wall_type = ? or wall_type = ?) and downloaded = ?",
                        "wall_drag","wall_static","1")
                        .find(WallPaperResource.class);

                WallPaperFileCache fileCache = new WallPaperFileCache(context.getApplicationContext());
                final List<WallPaperResource> resultTemp = new ArrayList<WallPaperResource>();
                if (results != null && results.size() > 0) {
                    for (WallPaperResource t : results) {
                        if (fileCache.isDownloaded(t)) {
                            resultTemp.add(t);
                        } else {
                            t.delete();
                        }
                    }
                }

                TaskExecutors.MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResourcesLoaded(resultTemp);
                        }
                    }
                });
            }
        });
    }

    /**
     * Picks size distinct resources at random from the current liveResources on a background
     * thread. It skips any resource whose English name matches exceptResource, and returns the
     * list on the main thread. If fewer than size distinct resources other than exceptResource
     * exist, or size is zero or negative, the callback gets an empty list.
     */
    public void randomLiveWallPapers(final LiveWallPaperCallback callback,
                                     final WallPaperResource exceptResource,
                                     final int size) {
        // Works on whatever list liveResources refers to when the task runs, which may differ from
        // the list at call time.
        TaskExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<WallPaperResource> resultTemp = new ArrayList<WallPaperResource>();
                if (liveResources != null && liveResources.size() > 0) {
                    int listSize = liveResources.size();
                    // This check is what lets the loop below end. The loop draws with replacement
                    // and rejects repeats and the excluded name, so it needs at least size
                    // eligible items. For example, with [A, B, C], B excluded and size 2, two
                    // items are eligible, so draws go on until A and C are both taken; size 3
                    // gives an empty list.
                    if (countEligible(liveResources, exceptResource) >= size) {
                        int len = size;
                        // Each pass makes a new Random; a rejected draw just tries again without
                        // lowering len.
                        while (len > 0) {
                            WallPaperResource resource = liveResources.get(new Random().nextInt(listSize));
                            // Repeats are judged by equals on WallPaperResource, while exclusion
                            // uses the English name only, so any resource sharing the excluded
                            // name is skipped too.
                            if (resource != null && !resultTemp.contains(resource)
                                    && (exceptResource == null || !TextUtils.equals(resource.getContent_name_en(),exceptResource.getContent_name_en()))) {
                                resultTemp.add(resource);
                                len--;
                            }
                        }
                    }
                }

                TaskExecutors.MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResourcesLoaded(resultTemp);
                        }
                    }
                });
            }
        });
    }

    /**
     * Works like randomLiveWallPapers, but draws from staticResources and reports through the
     * static callback.
     */
    public void randomStaticWallPapers(final StaticWallPaperCallback callback,
                                       final WallPaperResource exceptResource,
                                       final int size) {
        TaskExecutors.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final List<WallPaperResource> resultTemp = new ArrayList<WallPaperResource>();
                if (staticResources != null && staticResources.size() > 0) {
                    int listSize = staticResources.size();
                    if (countEligible(staticResources, exceptResource) >= size) {
                        int len = size;
                        while (len > 0) {
                            WallPaperResource resource = staticResources.get(new Random().nextInt(listSize));
                            if (resource != null && !resultTemp.contains(resource)
                                && (exceptResource == null || !TextUtils.equals(resource.getContent_name_en(),exceptResource.getContent_name_en()))) {
                                resultTemp.add(resource);
                                len--;
                            }
                        }
                    }
                }

                TaskExecutors.MainThreadExecutor.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onResourcesLoaded(resultTemp);
                        }
                    }
                });
            }
        });
    }

    /**
     * How many distinct non-null resources the random picks may draw, leaving out exceptResource.
     */
    private static int countEligible(List<WallPaperResource> resources, WallPaperResource exceptResource) {
        // Applies the same three tests as the pickers' loops, so the count matches what they can
        // reach. For example, [A, A, null, B] with no exclusion gives 2.
        List<WallPaperResource> eligible = new ArrayList<WallPaperResource>();
        for (WallPaperResource resource : resources) {
            if (resource != null && !eligible.contains(resource)
                    && (exceptResource == null || !TextUtils.equals(resource.getContent_name_en(),exceptResource.getContent_name_en()))) {
                eligible.add(resource);
            }
        }
        return eligible.size();
    }

    /**
     * Both callback types receive a list on the main thread that is never null, only possibly
     * empty.
     */
    public interface LiveWallPaperCallback {
        void onResourcesLoaded(List<WallPaperResource> resources);
    }

    public interface StaticWallPaperCallback {
        void onResourcesLoaded(List<WallPaperResource> resources);
    }

}
