/*
 * Reads a JSON text and turns its "similarapps" array into a map from package id to a map of
 * language code to title. It then draws a number of distinct random apps from that map, with one
 * title each. readFileAsString supplies the text, parseSimilarApps builds the map, and
 * pickRandomAppTitles uses it. The object keeps no state, but pickRandomAppTitles removes each
 * chosen app from the map it is given.
 */
package com.garvevik.audiosoundsprojects;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimilarAppsParser {
    public HashMap<String, HashMap<String, String>> parseSimilarApps(String json) {
        JSONObject jsonObj;
        HashMap<String, HashMap<String, String>> allApps = new HashMap<>();
        // On a JSONException, the result still holds the apps parsed before the bad entry, and
        // later entries are not read.
        try {
            jsonObj = new JSONObject(json);
            JSONArray similarApps = jsonObj.getJSONArray("similarapps");
            for (int i = 0; i < similarApps.length(); i++) {
                JSONObject appJSONObj = similarApps.getJSONObject(i);
                // Parsing each object of the JSON file
                String packageId = appJSONObj.getString("package");
                JSONArray namesArray = appJSONObj.getJSONArray("namesArray");

                HashMap<String, String> similarTitles = new HashMap<>();
                // Adding each parsed data to HashMap object
                for (int j = 0; j < namesArray.length(); j++) {
                    // Each names entry is a two-element array: the first object gives "lang" and
                    // the second gives "title". For example, [{"lang":"de"},{"title":"T"}] adds de
                    // -> T.
                    JSONArray namesCouple = namesArray.getJSONArray(j);
                    String titleLang = namesCouple.getJSONObject(0).getString("lang");
                    String titleValue = namesCouple.getJSONObject(1).getString("title");
                    similarTitles.put(titleLang, titleValue);
                }
                // A package id that appears twice keeps only the titles of its later entry.
                allApps.put(packageId, similarTitles);

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return allApps;
    }

    public HashMap<String, String> pickRandomAppTitles(HashMap<String, HashMap<String, String>> allResults, int howMuch) {
        String language = Locale.getDefault().getLanguage();
        Log.d("ZDNPLX_JSON", "language = " + language);
        HashMap<String, String> results = new HashMap<>();
        int randomIndex;

        // A null map, or one with fewer apps than howMuch, gives an empty result. A howMuch of 0
        // also gives an empty result.
        if ( (allResults != null) && (allResults.size() >= howMuch) ) {
            ArrayList<String> packages = new ArrayList<>(allResults.keySet());
            for (int i = 0; i < howMuch; i++) {
                // The size shrinks each round because the picked package is removed from both the
                // map and the list, so no package is picked twice. With 5 apps and howMuch 2, the
                // first index is drawn from 0..4 and the second from 0..3.
                int allSize = allResults.size();
                Log.d("ZDNPLX_JSON", "allSize = " + allSize);
                randomIndex = new Random().nextInt(allSize);
                String packageId = packages.get(randomIndex);
                Log.d("ZDNPLX_JSON", "packageId = " + packageId);
                HashMap<String, String> titles = allResults.get(packageId);
                String title = null;
                if (titles != null) {
                    title = titles.get(language);
                }

                // When the device language has no title, the "en" title is used. If that is absent
                // too, the stored value is null.
                if ( title == null ) {
                    title = titles.get("en");
                }
                results.put(packageId, title );
                // This changes the caller's map: chosen apps are gone from it after the call.
                allResults.remove(packageId);
                packages.remove(packageId);
            }
        }

        return results;
    }

    public String readFileAsString(File file) {
        // A null or missing file, or a read error, gives an empty string. Otherwise the file bytes
        // are decoded as UTF-8.
        if (file != null && file.exists()) {
            try {
                FileInputStream fis = new FileInputStream(file);
                int size = fis.available();
                byte[] buffer = new byte[size];
                fis.read(buffer);
                fis.close();
                return new String(buffer, "UTF-8");

            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
