// Stand-in for the audio platform SDK's player error type (no registry serves the SDK).
package com.ximalaya.ting.android.opensdk.player.service;

public class XmPlayerException extends Exception {
}
