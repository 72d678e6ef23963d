// Stand-in for the audio platform SDK's page of album search results: the same page shape as AlbumList.
package com.ximalaya.ting.android.opensdk.model.album;

public class SearchAlbumList extends AlbumList {
}
