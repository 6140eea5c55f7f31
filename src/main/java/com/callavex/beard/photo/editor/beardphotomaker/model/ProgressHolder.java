package com.callavex.beard.photo.editor.beardphotomaker.model;

/**
 * Progress of the asset-pack download: its size and the part done, in whole megabytes, and the
 * percent done.
 */
public class ProgressHolder {
    private int totalMb;
    private int doneMb;
    private int percent;

    public void setTotalMb(int totalMb) {
        this.totalMb = totalMb;
    }

    public void setDoneMb(int doneMb) {
        this.doneMb = doneMb;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
