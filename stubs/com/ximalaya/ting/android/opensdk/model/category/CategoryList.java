// Stand-in for the audio platform SDK's category list answer (the app names the type only).
package com.ximalaya.ting.android.opensdk.model.category;

public class CategoryList {
}
