/*
 * Shows a scrollable list of music tracks, taken either from the device or from the network
 * depending on the "type" argument, and lets the user search, sort, preview, seek, select and use
 * a track. onCreateView reads the arguments, builds the adapter and a MusicLoader, then calls
 * callApi to start loading. The loader reports back through the LoadCallback methods, which refill
 * the cached local or online list and push it to the adapter. Row actions from the adapter arrive
 * through OnMusicSeek and are forwarded to the host MusicChooseView, which owns the player. The
 * search, filter and reset methods use the adapter and search field, so they need onCreateView to
 * have run first.
 */
package com.aliyun.svideo.music.music;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.aliyun.svideo.base.http.CategoriesBean;
import com.aliyun.svideo.base.http.MusicFileBean;
import com.aliyun.svideo.downloader.FileDownloaderCallback;
import com.aliyun.svideo.music.R;
import com.liulishuo.filedownloader.BaseDownloadTask;

import app.core.session.AppPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Receives loaded lists as a MusicLoader.LoadCallback and row play, select and seek actions as a
 * ShowMusicAdapter.OnMusicSeek.
 */
public class ShowMusicFragment extends Fragment implements MusicLoader.LoadCallback, ShowMusicAdapter.OnMusicSeek {

    /**
     * Compared case-insensitively with the "type" argument; any other type value takes the online
     * branches.
     */
    public static String TYPE_FETCH_MUSIC_OFFLINE = "offline";
    public static String TYPE_FETCH_MUSIC_ONLINE = "online";
    private View view;
    private ShowMusicAdapter mMusicAdapter;

    private RecyclerView mAliyunMusicRecyclerView;

    /**
     * Caches of the last loaded lists; callApi reuses the local cache instead of reloading when it
     * is non-empty.
     */
    private ArrayList<EffectBody<MusicFileBean>> mOnlineMusicList = new ArrayList<>();
    private ArrayList<EffectBody<MusicFileBean>> mLocalMusicList = new ArrayList<>();

    private boolean isLocalMusic=false;

    private MusicLoader musicLoader;
    /**
     * Sent with every online load; an argument value replaces this default.
     */
    private String categoryId="";
    private MusicChooseView mMusicChooseView;
    private String type;
    private ImageView  iv_clear_search;
    public EditText search_edit ;
    private ImageButton search_btn;
    /**
     * The host supplies the record time and receives selection and player calls; with the
     * no-argument constructor it stays null, and every use below checks for that.
     */
    public ShowMusicFragment(MusicChooseView musicChooseView) {
        mMusicChooseView=musicChooseView;
    }

    public ShowMusicFragment() {
    }


    /**
     * Offline search filters the cached local list in memory, while online search sends the
     * trimmed query and category to the loader and the results return through a loader callback.
     */
    private void Perform_search(){
        if(type.equalsIgnoreCase(TYPE_FETCH_MUSIC_OFFLINE))
            searchOffline();
        else
            musicLoader.loadOnlineMusic(search_edit.getText().toString().trim(), categoryId);
    }

    /**
     * For offline the cached list is shown if it has entries, otherwise a device scan is started;
     * online always fetches the full category with an empty query.
     */
    private void callApi(){
        if(type.equalsIgnoreCase(TYPE_FETCH_MUSIC_OFFLINE)){
            if(mLocalMusicList!=null && !mLocalMusicList.isEmpty()){
                mMusicAdapter.setDataAndNotifyAdapter(mLocalMusicList);
            }else{
                musicLoader.loadLocalMusic();
            }
       }else
        musicLoader.loadOnlineMusic("", categoryId);
    }

    /**
     * Needs the inflated view, so it is called from onCreateView before any list work.
     */
    private void initSearchView() {
        iv_clear_search = view.findViewById(R.id.iv_clear_search);
        search_edit = view.findViewById(R.id.search_edit);

        search_btn=view.findViewById(R.id.search_btn);
        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clear icon appears only after a search has been run and is hidden again when
                // cleared.
                iv_clear_search.setVisibility(View.VISIBLE);
                Perform_search();
            }
        });

        iv_clear_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                iv_clear_search.setVisibility(View.GONE);
                // Emptying the text before callApi restores the unfiltered list; offline this
                // reuses the cache without scanning again.
                search_edit.setText("");
                callApi();
            }
        });

        // Typing alone does not filter; a search runs only from the button or the keyboard search
        // action.
        search_edit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

        });

        search_edit.setFocusable(true);
        search_edit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the search action, and other actions return false so the
                // default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Perform_search();
                    return true;
                }
                return false;
            }
        });
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_show_music,container,false);
        // Both values come from the arguments; type must be set, because callApi below calls a
        // method on it.
        if(getArguments()!=null){
           categoryId=getArguments().getString("categoryId");
           type=getArguments().getString("type");
        }
        initSearchView();

        mAliyunMusicRecyclerView = view.findViewById(R.id.aliyun_music_list);
        mAliyunMusicRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false));
        ((SimpleItemAnimator)mAliyunMusicRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mMusicAdapter = new ShowMusicAdapter(getActivity());
        if (mMusicChooseView != null) {
            // The stream duration is passed to the adapter only when a host exists.
            mMusicAdapter.setStreamDuration(mMusicChooseView.mRecordTime);
        }
        mMusicAdapter.setOnMusicSeekListener(this);
        mAliyunMusicRecyclerView.setAdapter(mMusicAdapter);


        // One loader per fragment instance, kept across view recreation, with this fragment as its
        // callback.
        if(musicLoader==null) {
        musicLoader = new MusicLoader(getContext());
        musicLoader.setCallback(this);
        }

        // A load starts each time the view is created.
        callApi();


        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMusicAdapter.removeHandler();
    }

    @Override
    public void onLoadLocalMusicCompleted(List<EffectBody<MusicFileBean>> musicList) {
        // The contents are replaced but the list object is kept, so later sorts and searches work
        // on this same list.
        mLocalMusicList.clear();
        mLocalMusicList.addAll(musicList);
        mMusicAdapter.setDataAndNotifyAdapter(mLocalMusicList);
    }

    @Override
    public void onLoadNetMusicCompleted(List<EffectBody<MusicFileBean>> musicList) {
        mOnlineMusicList.clear();
        mOnlineMusicList.addAll(musicList);

        mMusicAdapter.setDataAndNotifyAdapter(mOnlineMusicList);
    }

    @Override
    public void onLoadMusicCategoriesCompleted(List<CategoriesBean.Category> musicCategories) {

    }

    @Override
    public void onPlayPauseMusic(final int index, final EffectBody<MusicFileBean> musicBody, boolean isFromList) {
        MusicFileBean musicInfo = musicBody.getData();

        // Only local tracks are toggled here; for online entries nothing happens.
        if (musicBody.isLocal()) {
            onPlayPauseMusic(musicInfo, index, isFromList);
        }
    }

    @Override
    public void onSearchNetMusicCompleted(List<EffectBody<MusicFileBean>> musicList) {
        mOnlineMusicList.clear();
        mOnlineMusicList.addAll(musicList);

        mMusicAdapter.setDataAndNotifyAdapter(mOnlineMusicList);
    }

    @Override
    public void onSelectMusic(final int musicPosition, final EffectBody<MusicFileBean> effectBody) {
        final MusicFileBean musicInfo = effectBody.getData();
        if (mMusicChooseView != null) {
            mMusicChooseView.mSelectMusic = musicInfo;
            mMusicChooseView.mSelectPosition = musicPosition;
            mMusicChooseView.onMusicItemSelected(musicPosition);
        }

        if (effectBody.isLocal()) {
            onMusicSelected(musicInfo, musicPosition);
        }else {
            if (mMusicChooseView != null) {
                mMusicChooseView.stopMusicPlayer();
            }
            musicLoader.downloadMusic(musicInfo, new FileDownloaderCallback() {
                @Override
                public void onError(BaseDownloadTask task, Throwable e) {
                    super.onError(task, e);
                    if (getActivity() != null) {
                        // The message is shown only while the fragment is attached to an activity;
                        // the adapter is told about the failed row in either case.
                        AppPrefs.showMessage(getActivity(),getResources().getString(R.string.song_not_exist));
                    }
                    mMusicAdapter.notifyDownloadingError(effectBody,musicPosition);
                }

                @Override
                public void onFinish(int taskId, String path) {
                    super.onFinish(taskId, path);
                    // Storing the downloaded path on the bean lets the track be played from the
                    // local file.
                    effectBody.getData().setPath(path);

                    if (mMusicAdapter == null) {
                        return;
                    }
                    // Plays only if the row is still the selected one when the download ends; for
                    // example, if row 3 is picked and then row 5 before row 3 finishes, row 3 only
                    // has its row updated and is not played.
                    if (musicPosition == mMusicAdapter.getSelectIndex() && !isLocalMusic) {
                        onMusicSelected(effectBody.getData(),musicPosition);
                    }
                    // The holder is null when the row is not laid out, such as after it scrolls
                    // off screen, and is passed to the adapter as it is.
                    ShowMusicAdapter.ViewHolder vh =
                            (ShowMusicAdapter.ViewHolder)mAliyunMusicRecyclerView.findViewHolderForAdapterPosition(musicPosition);
                    mMusicAdapter.notifyDownloadingComplete(vh, effectBody,musicPosition);
                }

                @Override
                public void onProgress(int taskId, long soFarBytes, long totalBytes, long speed, int progress) {
                    super.onProgress(taskId, soFarBytes, totalBytes, speed, progress);
                    if (!isLocalMusic) {
                        ShowMusicAdapter.ViewHolder vh =
                                (ShowMusicAdapter.ViewHolder)mAliyunMusicRecyclerView.findViewHolderForAdapterPosition(musicPosition);
                        mMusicAdapter.updateProgress(vh, progress, musicPosition);
                    }
                }

                @Override
                public void onStart(int taskId, long soFarBytes, long totalBytes, int blockCount) {
                    super.onStart(taskId, soFarBytes, totalBytes, blockCount);
                    if (!isLocalMusic) {
                        mMusicAdapter.notifyDownloadingStart(effectBody);
                    }
                }
            });
        }
    }

    @Override
    public void onCategorySelected(int position, CategoriesBean.Category category) {

    }

    @Override
    public void onUseMusic(int position, EffectBody<MusicFileBean> effectBody) {
        // Records the track and position on the host before asking it to use the music.
        MusicFileBean musicInfo = effectBody.getData();
        if (mMusicChooseView != null) {
            mMusicChooseView.mSelectMusic = musicInfo;
            mMusicChooseView.mSelectPosition = position;
            mMusicChooseView.onUseMusic();
        }

    }

    private void onMusicSelected(MusicFileBean musicInfo, int musicPosition) {
        // Any exception from the host or adapter is caught and only printed, so a failed selection
        // does not reach the download or click callback.
        try{
            if (mMusicChooseView != null) {
                mMusicChooseView.onMusicSelected(musicInfo,musicPosition);
            }

            mMusicAdapter.notifyWhenPlay(musicPosition);
        }catch (Exception e){
            e.printStackTrace();
        }

    }
    /**
     * Forwards to the host player, which receives the list position and the isFromList flag.
     */
    private void onPlayPauseMusic(MusicFileBean musicInfo, int position, boolean isFromList) {
        if (mMusicChooseView != null) {
            mMusicChooseView.playPauseMusicPlayer(musicInfo,position,isFromList);
        }
    }

    @Override
    public void setMusicSeekTo(int position, EffectBody<MusicFileBean> musicData, int progress) {
        // The track data is not used; only the position and progress reach the host player.
        if (mMusicChooseView != null) {
            mMusicChooseView.setMediaPlayerSeekTo(position,progress);
        }
    }

    @Override
    public void onSeekStop(long progress) {

    }

    @Override
    public int getMediaElapsedDuration(int position, EffectBody<MusicFileBean> musicData) {
        // Returns the host player's duration whatever the position, or 0 when there is no host.
        if (mMusicChooseView == null) {
            return 0;
        }
        return mMusicChooseView.getMusicPlayerDuration();
    }

    /**
     * Sorts the local cache when it has entries, otherwise the online one, then shows it; for
     * example, with "ascending" the titles "beta" and "Alpha" become Alpha, beta, because they are
     * compared lowercased.
     */
    public void applyFilterOnList(String value){
        if(mLocalMusicList!=null && !mLocalMusicList.isEmpty()) {
            Collections.sort(mLocalMusicList, new MusicComparator(value));
            mMusicAdapter.setDataAndNotifyAdapter(mLocalMusicList);
        }
        else{
            if(mOnlineMusicList!=null && !mOnlineMusicList.isEmpty()) {
                Collections.sort(mOnlineMusicList, new MusicComparator(value));
                mMusicAdapter.setDataAndNotifyAdapter(mOnlineMusicList);
            }
        }
    }

    /**
     * A case-insensitive substring match on titles, so an empty query keeps every track; when the
     * local cache is empty the adapter is left unchanged.
     */
    private void searchOffline(){
        ArrayList<EffectBody<MusicFileBean>> searchList = new ArrayList<>();
        if(mLocalMusicList != null && !mLocalMusicList.isEmpty()){
            for(int i=0;i <mLocalMusicList.size();i++) {
                if (mLocalMusicList.get(i).getData().getTitle().toLowerCase().contains(search_edit.getText().toString().trim().toLowerCase())){
                    searchList.add(mLocalMusicList.get(i));
                }
            }
            mMusicAdapter.setDataAndNotifyAdapter(searchList);
        }
    }

    /**
     * Any value other than the ascending string resource sorts in descending order; getString
     * needs the fragment to be attached.
     */
    public class MusicComparator implements Comparator<EffectBody<MusicFileBean>> {
        public String filterType;

        public MusicComparator(String type) {
            this.filterType=type;
        }

        @Override
        public int compare(EffectBody<MusicFileBean> effectBody, EffectBody<MusicFileBean> effectBody2) {
            if(filterType.equalsIgnoreCase(getString(R.string.ascending)))
                return effectBody.getData().getTitle().toLowerCase().compareTo(effectBody2.getData().getTitle().toLowerCase());
            else
                return effectBody2.getData().getTitle().toLowerCase().compareTo(effectBody.getData().getTitle().toLowerCase());
        }
    }

    /**
     * Passes the position to the adapter, which must already exist from onCreateView.
     */
    public void resetMusicSelection(int position){
        mMusicAdapter.resetMusicSelection(position);
    }

}
