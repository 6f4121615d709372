/*
 * Stand-in for the player SDK's play request and its builder, whose setters the app calls under
 * the names of three SDK generations. The stand-in player uses the video id and the quality, and
 * shows the decoder asked for in its info overlay; the other settings concern fetching, decoding
 * and drawing the stream, which it does not do, so the builder takes them and keeps nothing.
 */
package com.netease.cc.ccplayerwrapper;

public class VideoConfig {

    public enum VIDEO_TYPE {
        LIVE_CCID
    }

    String videoId;
    String quality;
    boolean hardwareDecode;

    public static class Builder {
        private final VideoConfig config = new VideoConfig();

        public VideoConfig build() {
            return config;
        }

        public Builder videoType(VIDEO_TYPE type) {
            return this;
        }

        public Builder setVideoType(VIDEO_TYPE type) {
            return videoType(type);
        }

        public Builder videoId(String videoId) {
            config.videoId = videoId;
            return this;
        }

        public Builder setCcid(String ccid) {
            return videoId(ccid);
        }

        public Builder quality(String quality) {
            config.quality = quality;
            return this;
        }

        public Builder setDefinition(String quality) {
            return quality(quality);
        }

        public Builder setVbr(String quality) {
            return quality(quality);
        }

        public Builder devMode(boolean devMode) {
            return this;
        }

        public Builder setDevMode(boolean devMode) {
            return devMode(devMode);
        }

        public Builder statParams(StatParams params) {
            return this;
        }

        public Builder setPlayerInfo(PlayerInfo info) {
            return this;
        }

        public Builder setPlayerParams(PlayerReportParams params) {
            return this;
        }

        public Builder autoPlay(boolean autoPlay) {
            return this;
        }

        public Builder setAutoStart(boolean autoStart) {
            return autoPlay(autoStart);
        }

        public Builder previewMode() {
            return this;
        }

        public Builder setLiveMode() {
            return this;
        }

        public Builder useDefaults() {
            return this;
        }

        public Builder scaleType(int scaleType) {
            return this;
        }

        public Builder setScaleType(int scaleType) {
            return scaleType(scaleType);
        }

        public Builder decodeMode(int decodeMode) {
            return this;
        }

        public Builder setDecodeType(int decodeType) {
            return decodeMode(decodeType);
        }

        public Builder setHardwareDecode(boolean hardware) {
            config.hardwareDecode = hardware;
            return this;
        }

        public Builder loop(boolean loop) {
            return this;
        }

        public Builder setLoop(boolean loop) {
            return loop(loop);
        }

        public Builder setMute(boolean mute) {
            return this;
        }

        public Builder setStreamType(int streamType) {
            return this;
        }

        public Builder setQuality(int level) {
            return this;
        }
    }
}
