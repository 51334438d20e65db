/*
 * initView binds the four RecyclerViews and gives each adapter a listener built with this
 * activity; initData then requests all four listings. The listeners drive the shared player
 * through playUrl and pausePlayback and change the rows, indices, playingListType and pausedByUser
 * through the public accessors. selectRing keeps the ring the dialog acts on; downloadAudio
 * fetches it with a RingDownloadListener that calls playAfterPermission, which onActivityResult
 * repeats once WRITE_SETTINGS is granted.
 */
package com.quarolor.app.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dddfg.vvgty.RingListResponse;
import com.galvidex.llopl.bbbvbn.BaseActivity;
import com.galvidex.llopl.oeuyud.RingDownloadListener;
import com.galvidex.llopl.oeuyud.DyItemListener;
import com.galvidex.llopl.oeuyud.EmptyTask;
import com.galvidex.llopl.oeuyud.LxItemListener;
import com.quuwd.fffgh.RingAdapter;
import com.xy.callshow.make.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import app.common.SpUtils;
import app.network.api.ApiClient;
import common.download.core.DownloadUtil;
import common.feature.core.ring.RingtoneUtil;
import common.tools.util.ToastUtil;
import common.widget.dialog.RingSetDialog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The ring list screen, titled by the "name" extra: four lists (hot, new, dy, lx; listing types
 * 2, 4, 3, 5) from the API, one preview player shared by all, and the set-ring dialog.
 */
public class RingActivity extends BaseActivity implements MediaPlayer.OnCompletionListener {
    /**
     * Matched in onActivityResult to resume setting the ringtone after the settings screen.
     */
    private static final int WRITE_SETTINGS_REQUEST = 10002;

    private final RingAdapter hotAdapter = new RingAdapter();
    private final RingAdapter newAdapter = new RingAdapter();
    private final RingAdapter dyAdapter = new RingAdapter();
    private final RingAdapter lxAdapter = new RingAdapter();
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * True from prepareAsync until the prepared callback or a reset; isPlayerPlaying counts it as
     * playing.
     */
    private boolean preparing;
    /**
     * Set by pausePlayback; LxItemListener clears it on each tap, and onPause leaves the player
     * alone while it is set.
     */
    private boolean pausedByUser;
    /**
     * Listing type of the list whose row the preview belongs to; LxItemListener sets 5.
     */
    private int playingListType;
    private int hotIndex = -1;
    private int newIndex = -1;
    private int dyIndex = -1;
    private int lxIndex = -1;
    /**
     * Set by selectRing and read by downloadAudio and playAfterPermission, so those need
     * selectRing to have run first.
     */
    private RingListResponse.Data selectedRing;

    @Override
    public int getLayoutId() {
        return R.layout.activity_ring_list;
    }

    @Override
    public void initView(Bundle savedInstanceState) {
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("name"));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        showList(R.id.rv_hot, hotAdapter);
        showList(R.id.rv_new, newAdapter);
        showList(R.id.rv_dy, dyAdapter);
        showList(R.id.rv_lx, lxAdapter);
        // Hot and new rows use click listeners, dy and lx rows select listeners.
        hotAdapter.setItemClickListener(new RingItemListener(this));
        newAdapter.setItemClickListener(new RingNewItemListener(this));
        dyAdapter.setItemSelectListener(new DyItemListener(this));
        lxAdapter.setItemSelectListener(new LxItemListener(this));
        // preparing is cleared before start, so isPlayerPlaying then depends on the player alone.
        mediaPlayer.setOnPreparedListener(player -> {
            preparing = false;
            player.start();
        });
        mediaPlayer.setOnCompletionListener(this);
    }

    private void showList(int id, RingAdapter adapter) {
        RecyclerView list = findViewById(id);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
    }

    @Override
    public void initData() {
        // The number is the listing id sent to the API.
        load(2, hotAdapter);
        load(4, newAdapter);
        load(3, dyAdapter);
        load(5, lxAdapter);
    }

    private void load(int listType, RingAdapter adapter) {
        Map<String, Object> query = new HashMap<>();
        // "a" is the stored callshow_key; "tc" is a new random UUID without its four dashes, 32
        // hex characters per request.
        query.put("a", SpUtils.Companion.getString("callshow_key", ""));
        query.put("id", listType);
        query.put("px", 0);
        query.put("ps", 20);
        query.put("tc", UUID.randomUUID().toString().replace("-", ""));
        new ApiClient(2).createService().getRingList(query).enqueue(new Callback<RingListResponse>() {
            @Override
            public void onResponse(Call<RingListResponse> call, Response<RingListResponse> response) {
                RingListResponse page = response.body();
                // A null body, which Retrofit gives for error responses, null data or an empty
                // list all go to EmptyTask and leave the adapter's rows as they were.
                if (page == null || page.getData() == null || page.getData().isEmpty()) {
                    new EmptyTask().onEmpty();
                } else {
                    adapter.setList(page.getData());
                }
            }

            @Override
            public void onFailure(Call<RingListResponse> call, Throwable t) {
                ToastUtil.INSTANCE.show("网络连接异常！");
            }
        });
    }

    public void playUrl(String url) {
        try {
            // reset puts the player back to its idle state, the only state setDataSource accepts.
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            preparing = true;
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            // If the source cannot be opened, nothing is preparing and the flag is not left set.
            preparing = false;
        }
    }

    /** The user's pause: stops a preview that is still loading, or pauses the one playing. */
    public void pausePlayback() {
        pausedByUser = true;
        // pause is not valid while preparing, so a loading preview is reset instead, which also
        // cancels the pending start.
        if (preparing) {
            mediaPlayer.reset();
            preparing = false;
        } else if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void selectRing(RingListResponse.Data bean) {
        selectedRing = bean;
        // The dialog's ringtone, download and color-ring buttons run RingDownloadTrue,
        // RingDownloadFalse and RingSetRingUrl with this activity; the last also gets the row.
        RingSetDialog dialog = new RingSetDialog(this, bean);
        dialog.setOnActionListener(new RingSetDialog.OnActionListener() {
            @Override
            public void onSetRingtone() {
                new RingDownloadTrue(RingActivity.this).invoke();
            }

            @Override
            public void onDownload() {
                new RingDownloadFalse(RingActivity.this).invoke();
            }

            @Override
            public void onSetColorRing() {
                new RingSetRingUrl(RingActivity.this, bean).invoke();
            }
        });
        dialog.show();
    }

    /** Downloads the chosen ring; with [play], makes it the ringtone once it is there. */
    public void downloadAudio(boolean play) {
        // RingDownloadListener shows the download panel and, when the file is there, calls
        // playAfterPermission if play is true or shows a toast.
        DownloadUtil.INSTANCE.download(selectedRing.getAudiourl(), new RingDownloadListener(play, this));
    }

    /** Sets the downloaded ring as the ringtone, or first asks for WRITE_SETTINGS. */
    public void playAfterPermission() {
        if (Settings.System.canWrite(this)) {
            RingtoneUtil.INSTANCE.setRingtone(this, selectedRing.getAudiourl(), selectedRing.getTitle(),
                    selectedRing.getSinger(), () -> ToastUtil.INSTANCE.show("铃声设置成功"));
        } else {
            // The system settings screen for this package opens; its return comes back through
            // onActivityResult with WRITE_SETTINGS_REQUEST.
            startActivityForResult(new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                    Uri.parse("package:" + getPackageName())), WRITE_SETTINGS_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not consulted; canWrite is checked again, so returning without
        // granting the permission does nothing.
        if (requestCode == WRITE_SETTINGS_REQUEST && Settings.System.canWrite(this)) {
            playAfterPermission();
        }
    }

    /** Leaving the screen stops the preview, unless the user had paused it already. */
    @Override
    protected void onPause() {
        super.onPause();
        if (!pausedByUser && isPlayerPlaying()) {
            pausePlayback();
            // Called directly to clear the playing flags in all four lists, as a finished preview
            // does.
            onCompletion(mediaPlayer);
        }
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // Only the isPlaying flags change; the indices, playingListType and pausedByUser keep
        // their values.
        for (RingAdapter adapter : new RingAdapter[]{hotAdapter, newAdapter, dyAdapter, lxAdapter}) {
            for (RingListResponse.Data ring : adapter.getData()) ring.setPlaying(false);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        mediaPlayer.release();
        super.onDestroy();
    }

    public boolean isPlayerPlaying() {
        // Counting preparation means a tap during loading is treated as a tap on the playing row.
        return preparing || mediaPlayer.isPlaying();
    }

    /**
     * The getters return the adapters' own data lists, so the listeners' flag changes reach the
     * rows but need notifyDataSetChanged to be drawn.
     */
    public List<RingListResponse.Data> getHotList() { return hotAdapter.getData(); }

    public List<RingListResponse.Data> getNewList() { return newAdapter.getData(); }

    public List<RingListResponse.Data> getDyList() { return dyAdapter.getData(); }

    public List<RingListResponse.Data> getLxList() { return lxAdapter.getData(); }

    public RingAdapter getHotAdapter() { return hotAdapter; }

    public RingAdapter getNewAdapter() { return newAdapter; }

    public RingAdapter getDyAdapter() { return dyAdapter; }

    public RingAdapter getLxAdapter() { return lxAdapter; }

    public boolean getPausedByUser() { return pausedByUser; }

    public void setPausedByUser(boolean pausedByUser) { this.pausedByUser = pausedByUser; }

    public int getPlayingListType() { return playingListType; }

    public void setPlayingListType(int playingListType) { this.playingListType = playingListType; }

    public int getHotIndex() { return hotIndex; }

    public void setHotIndex(int hotIndex) { this.hotIndex = hotIndex; }

    public int getNewIndex() { return newIndex; }

    public void setNewIndex(int newIndex) { this.newIndex = newIndex; }

    public int getDyIndex() { return dyIndex; }

    public void setDyIndex(int dyIndex) { this.dyIndex = dyIndex; }

    public int getLxIndex() { return lxIndex; }

    public void setLxIndex(int lxIndex) { this.lxIndex = lxIndex; }
}
