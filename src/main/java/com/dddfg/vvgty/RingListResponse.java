package com.dddfg.vvgty;

import java.util.List;

/** A page of rings as the API sends it. */
public class RingListResponse {
    private int code;
    private List<Data> data;

    public int getCode() { return code; }

    public List<Data> getData() { return data; }

    public static class Data {
        private String id;
        private String title;
        private String singer;
        private String audiourl;
        /** Marks the row whose preview is playing. */
        private boolean playing;

        public String getId() { return id; }

        public String getTitle() { return title; }

        public String getSinger() { return singer; }

        public String getAudiourl() { return audiourl; }

        public boolean isPlaying() { return playing; }

        public void setPlaying(boolean playing) { this.playing = playing; }
    }
}
