/*
 * Plain holder for one SRT cue as SrtUtils reads and writes it.
 */
package com.torbelio.subtitle;

public class SubtitleModel {

    /**
     * 字幕序号
     */
    public int index;
    /**
     * 字幕开始毫秒
     */
    public int startMillis;
    /**
     * 字幕结束毫秒
     */
    public int endMillis;

    public String color;

    public String size;

    public String face;

    /**
     * 字幕文字
     */
    public String text;

}
