/*
 * Turns a JSON story-list response into a list of ViewStory objects and sets the shared
 * Constants.IS_LOADMORE flag from that response's "count" and "total" fields. Each story's myLike
 * flag comes from the static storyLiked list, so that list must be filled before parsing for the
 * flags to be right. If parsing fails partway, the stories built before the failure are still
 * returned.
 */
package com.cyterex.funny.lib;

import android.annotation.SuppressLint;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ManagerViewStory {
    /**
     * Ids of liked stories, shared by every caller; parseJsonViewStory checks each parsed story's
     * id against it.
     */
    public static ArrayList<String> storyLiked = new ArrayList<String>();

    /**
     * @param strJson
     * @return ArrayList<ViewStory>
     * @brief parse json to list story
     */
    @SuppressLint("NewApi")
    public static ArrayList<ViewStory> parseJsonViewStory(String strJson) {
        // Returned in every case, so callers never receive null, only a possibly shorter list.
        ArrayList<ViewStory> list_storys = new ArrayList<ViewStory>();

        try {
            strJson = strJson.trim();
            JSONObject jsonObj = new JSONObject(strJson);
            JSONArray jsonArr = jsonObj.getJSONArray("result");

            // Missing fields count as 0. Example: count 10 and total 25 sets load-more to true;
            // count 10 and total 10, or count 7 and total 25, set it to false.
            int count = jsonObj.has("count") ? jsonObj.getInt("count") : 0;
            int total = jsonObj.has("total") ? jsonObj.getInt("total") : 0;
            if (count != total && count == 10) {
                Constants.IS_LOADMORE = true;
            } else {
                Constants.IS_LOADMORE = false;
            }

            for (int i = 0; i < jsonArr.length(); i++) {
                // Each array element is rebuilt from its string form before its fields are read.
                JSONObject obj = new JSONObject(jsonArr.get(i).toString());
                ViewStory viewStory = new ViewStory();
                // "counter" is a string holding nested JSON, and values of two characters or
                // fewer, such as "{}", are skipped. A failure inside only loses the counter
                // fields; the story is still added.
                if (obj.has("counter")&&obj.getString("counter").trim().length()>2) {
                    try {
                        JSONObject objCounter = new JSONObject(obj.getString("counter").trim());
                        viewStory.setNrComment(objCounter.has("c") ? objCounter.getString("c") : "");
                        viewStory.setFbComment(objCounter.has("fbc") ? objCounter.getString("fbc") : "");
                        viewStory.setTotalComment(objCounter.has("tc") ? objCounter.getString("tc") : "");
                        viewStory.setNrView(objCounter.has("v") ? objCounter.getString("v") : "");
                        viewStory.setVodeDown(objCounter.has("vd") ? objCounter.getInt("vd") : 0);
                        viewStory.setVoteUp(objCounter.has("vote") ? objCounter.getInt("vote") : 0);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                viewStory.setIid(obj.has("iid") ? obj.getString("iid") : "");
                viewStory.setTitle(obj.has("name") ? obj.getString("name") : "");
                viewStory.setSlug(obj.has("slug") ? obj.getString("slug") : "");
                viewStory.setType(obj.has("type") ? obj.getInt("type") : 0);
                viewStory.setIsover18(obj.has("over_18") ? obj.getInt("over_18") : 0);
                viewStory.setContent_story(obj.has("content") ? obj.getString("content") : "");
                // Type 2 stories read an "images" array, and all other types read "ytid" instead,
                // so only one of listImg or ytid gets filled.
                if (viewStory.getType()==2) {
                    if(obj.has("images")){
                        // add doi tuong image
                        ArrayList<ImageStory> dataImg = new ArrayList<ImageStory>();
                        JSONArray arrayImg = obj.getJSONArray("images");
                        for(int e=0;e<arrayImg.length();e++){
                            JSONObject objImg = arrayImg.getJSONObject(e);
                            ImageStory img = new ImageStory();
                            img.setId(objImg.has("id") ? objImg.getString("id") : "");
                            img.setExt(objImg.has("ext") ? objImg.getString("ext") : "");
                            img.setUrl(objImg.has("url") ? objImg.getString("url") : "");
                            img.setH(objImg.has("h") ? objImg.getInt("h") : 0);
                            img.setW(objImg.has("w") ? objImg.getInt("w") : 0);
                            // Scale is height over width. For example, h 600 and w 400 give 1.5; a
                            // zero or missing width falls back to 1 instead of dividing by zero.
                            if(img.getW() != 0)
                                img.setScale((float) img.getH()/img.getW());
                            else img.setScale(1);
                            dataImg.add(img);
                        }
                        viewStory.setListImg(dataImg);
                    }
                } else {
                    viewStory.setYtid(obj.has("ytid") ? obj.getString("ytid") : "");
                }
                viewStory.setTs(obj.has("ts") ? obj.getLong("ts") : 0);
                viewStory.setId(obj.has("id") ? obj.getString("id") : "");
                // Marked liked (1) only when this story's id is already in storyLiked.
                viewStory.setMyLike(storyLiked.contains(viewStory.getId()) ? 1 : 0);
                list_storys.add(viewStory);
            }
        } catch (Exception e) {
            // An error here ends the loop, dropping the failing story and every story after it.
            e.printStackTrace();
        }
        return list_storys;
    }

    public enum TypeView {
        VIEW_MY_POST,
        VIEW_NEW,
        VIEW_HOT,
        VIEW_BEST,
        VIEW_VOTE,
        VIEW_HOT_TAG
     };
}
