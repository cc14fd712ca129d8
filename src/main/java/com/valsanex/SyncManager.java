/*
 * Posts a JSON object to a server and applies the JSON reply to local storage. postJson sends the
 * request and checks for HTTP 200, then streams the reply object key by key with Gson. Each known
 * array becomes model items that are inserted or updated in database helpers reached through
 * static fields of other classes. Items with an image first go through downloadFile, which writes
 * the file on a worker thread that the caller waits on and reports through
 * AppUtils.downloadSkipped whether low free space stopped it. getFreeSpace supplies the space
 * figure, and isInsideDir keeps each target file inside its folder.
 */
package com.valsanex;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.valsanex.home.AccountFragment;
import com.valsanex.database.AdsDatabaseHelper;
import com.valsanex.model.AdDetails;
import com.valsanex.model.CategoryItem;
import com.valsanex.model.ChannelItem;
import com.valsanex.model.FaqItem;
import com.valsanex.model.FollowUsItem;
import com.valsanex.model.InfoItem;
import com.valsanex.model.OrderItem;
import com.valsanex.model.ProgramItem;
import com.valsanex.model.SurveyItem;
import com.valsanex.model.VoucherItem;
import com.valsanex.service.MyFirebaseMessagingService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * postJson writes status and response on the instance and responseStream on the class, so calls
 * running at the same time share that state.
 */
public class SyncManager {
    /**
     * Result of postJson: reset to 1 at each call, replaced by the reply's "success" integer, or
     * set to 3 when a key follows a "success" of 0.
     */
    private int status = 1;
    Context context;
    HttpResponse response = null;
    /**
     * Static, so every SyncManager instance shares it; postJson assigns it and reads from it
     * within the same call.
     */
    static InputStream responseStream = null;

    public SyncManager() {
    }

    public SyncManager(Context ctx) {
        this.context = ctx;
    }

    /**
     * Gives available bytes as available blocks times block size, e.g. 1,000 blocks of 4,096 bytes
     * give 4,096,000. It returns 0 when storage is not mounted, and downloadFile then skips every
     * download, because 200 plus any content length of -1 or more is never below 0.
     */
    public static long getFreeSpace() {
        File dir;
        long blockSize = 0;
        long availbableblocks = 0;
        long setAvail = 0;
        if (isExternalStorageMounted()) {
            dir = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(dir.getPath());
            blockSize = (long) stat.getBlockSize();
            availbableblocks = (long) stat.getAvailableBlocks();
            setAvail = availbableblocks * blockSize;
        }
        return setAvail;
    }

    /**
     * True only when the state equals MEDIA_MOUNTED; read-only media report
     * MEDIA_MOUNTED_READ_ONLY and count as not mounted.
     */
    public static boolean isExternalStorageMounted() {
        String state = Environment
                .getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * A non-200 reply throws into the outer catch, so the method then returns 1, the value set
     * before the request; otherwise it returns the last status set while reading the reply.
     */
    public int postJson(String url, String json, JSONObject jsonObject) {
        try {
            status = 1;
            HttpClient client = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Content-Type", "application/json");
            httpPost.setHeader("Accept", "application/json");
            // The object travels in a "json" request header and, wrapped in a one-element array,
            // as the "jsonpost" client parameter.
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(jsonObject);
            httpPost.setHeader("json", jsonObject.toString());
            httpPost.getParams().setParameter("jsonpost", jsonArray);
            response = client.execute(httpPost);
            // Kept for the JsonReader below, which reads the reply body straight from this stream.
            responseStream = response.getEntity().getContent();
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        } catch (ClientProtocolException e2) {
            e2.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        try {
            StatusLine stat = response.getStatusLine();
            int statusCode = stat.getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                Log.e("status error", stat.getReasonPhrase());
                // Closing the entity content releases the connection before the throw passes
                // control to the outer catch.
                response.getEntity().getContent().close();
                throw new IOException(stat.getReasonPhrase());
            }
            Gson gson = new Gson();
            JsonReader reader = new JsonReader(new InputStreamReader(
                    responseStream, "UTF-8"));
            // Lenient mode lets the reader accept loose JSON such as unquoted names or
            // single-quoted strings.
            reader.setLenient(true);
            // The reply must be one JSON object; a top-level array makes beginObject throw, and
            // the method returns 1.
            reader.beginObject();
            while (reader.hasNext()) {
                String name = reader.nextName();
                // The "success" value gates every later key: once it reads 0, each following key
                // only sets status to 3 and its value is skipped below. Keys that come before
                // "success" are handled while status is still 1.
                if (name.equals("success")) {
                    status = reader.nextInt();
                } else if (status != 0) {
                    if (name.equals("offers")) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            // Each fromJson call reads exactly one array element from the shared
                            // reader and leaves it at the next element.
                            OrderItem newOrder = gson.fromJson(reader,
                                    OrderItem.class);
                            AppUtils.downloadSkipped = false;
                            // file extension: the part after the last dot
                            String extension = newOrder.getImage().split(
                                    "\\.(?=[^\\.]+$)")[1];
                            // No download happens when a row already has this id and image URL, so
                            // an unchanged offer only has its row updated. An image URL with no
                            // dot makes the split above return one element, so [1] throws and the
                            // outer catch ends parsing with the current status.
                            if (AccountFragment.offerDatabase.getOffersByIdAndImage(newOrder.getOrderId(), newOrder.getImage()).size() > 0) {

                            } else {
                                // The file is named by order id, e.g. order 42 with an image
                                // ending in promo.png becomes 42.png in the Offer folder.
                                String imgName = newOrder.getOrderId() + "." + extension;
                                downloadFile(newOrder.getImage(), imgName, "Offer");
                            }
                            // AppUtils.downloadSkipped is cleared for each item and set by the downloadFile call
                            // just above: true means this item's download was skipped for lack of
                            // space, so the database is left unchanged for this item.
                            if (AppUtils.downloadSkipped) {

                            } else {
                                // Insert or update keyed on order id, so a repeated offer replaces
                                // its row instead of adding one.
                                if (AccountFragment.offerDatabase.getOffersById(newOrder.getOrderId()).size() > 0) {
                                    AccountFragment.offerDatabase.updateOffer(newOrder);
                                } else {
                                    AccountFragment.offerDatabase.insertOffer(newOrder);
                                }
                            }
                        }
                        reader.endArray();
                    }
                    if (name.equals("ads")) {
                        String ext = "";
                        String imgName = "";
                        // These two paths must match the folders downloadFile writes to for "Ads"
                        // and "brandLogo", or the existence checks below would look in the wrong
                        // place.
                        File adsDir = new File("/data/data/com.valsanex/"
                                + "Ads" + "/");
                        File brandDir = new File("/data/data/com.valsanex/"
                                + "brandLogo" + "/");
                        AdsDatabaseHelper database = null;
                        if (AppUtils.pendingCount == 1) {
                            database = AppUtils.adsDb;
                        } else
                            database = AppUtils.adsDb;
                        reader.beginArray();
                        while (reader.hasNext()) {
                            AdDetails adsItem = gson.fromJson(reader,
                                    AdDetails.class);
                            AppUtils.downloadSkipped = false;
                            // The ad file and the brand logo both need an extension, so either
                            // path with no dot ends the parse through the outer catch.
                            String extension = adsItem.getAdPath().split(
                                    "\\.(?=[^\\.]+$)")[1];
                            String extension1 = adsItem.getBrandLogo().split(
                                    "\\.(?=[^\\.]+$)")[1];
                            // An ad whose status is "on" is stored or refreshed; any other status
                            // value means the ad is removed.
                            if (adsItem.getStatus().equals("on")) {
                                // When a row already has this id and ad path, neither file is
                                // downloaded, and ext and imgName keep the values from an earlier
                                // item; they are read only in the insert branch below.
                                if (database.getAdsByIdAndPath(adsItem.getAdId(),
                                        adsItem.getAdPath()).size() > 0) {
                                } else {
                                    ext = adsItem.getAdId() + "." + extension;
                                    imgName = adsItem.getAdId() + "."
                                            + extension1;
                                    // The ad file and the logo share the ad id as base name but go
                                    // to different folders, e.g. ad 7 gives Ads/7.mp4 and
                                    // brandLogo/7.png.
                                    downloadFile(adsItem.getAdPath(), adsItem
                                            .getAdId()
                                            + "." + extension, "Ads");
                                    downloadFile(adsItem.getBrandLogo(),
                                            adsItem.getAdId() + "."
                                                    + extension1,
                                            "brandLogo");
                                }
                                String sdpath = adsDir + "/" + ext;
                                String sdpathLogo = brandDir + "/" + imgName;
                                File sdfile = new File(sdpath);
                                File sdFileLogo = new File(sdpathLogo);
                                // Each downloadFile call clears the flag before its worker sets
                                // it, so after the two calls above the flag holds the logo
                                // download's result.
                                if (database.getAdsById(adsItem.getAdId()).size() > 0) {
                                    if (AppUtils.downloadSkipped) {

                                    } else {
                                        database.updateAd(adsItem);
                                    }
                                } else {
                                    if (AppUtils.downloadSkipped) {

                                    } else {
                                        // The second argument records whether both files are on
                                        // disk: "1" only when the ad file and its logo both exist,
                                        // "0" otherwise.
                                        if (sdfile.exists()) {
                                            if (sdFileLogo.exists()) {
                                                database.insertAd(adsItem, "1");
                                            } else {
                                                database.insertAd(adsItem, "0");
                                            }
                                        } else {
                                            database.insertAd(adsItem, "0");
                                        }
                                    }
                                }
                            } else {
                                // An ad that is not "on" is removed only if a row exists. Type "1"
                                // ads are deleted as an .mp4 named by id; other types go through
                                // AppUtils.findImage on the id path given without an extension.
                                if (database.getAdsById(adsItem.getAdId()).size() > 0) {
                                    database.deleteAd(adsItem.getAdId());
                                    if (adsItem.getAdType().equals("1")) {
                                        AppUtils.deleteFileInDir("/data/data/com.valsanex/"
                                                + "Ads", adsItem.getAdId() + ".mp4");
                                    } else {
                                        AppUtils.deleteQuietly(AppUtils.findImage("/data/data/com.valsanex/" + "Ads/" + adsItem.getAdId()));
                                    }
                                }
                            }
                        }
                        reader.endArray();
                    }
                    if (name.equals("faq")) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            FaqItem faqItems = gson.fromJson(reader,
                                    FaqItem.class);
                            // Insert or update keyed on FAQ id; items need no download, so the
                            // skip flag plays no part here.
                            if (AppUtils.adsDb.getFaqsById(faqItems
                                    .getId()).size() > 0) {
                                AppUtils.adsDb.updateFaq(faqItems);
                            } else {
                                AppUtils.adsDb.insertFaq(faqItems);
                            }
                        }
                        reader.endArray();
                    }
                    if (name.equals("sponsor")) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            VoucherItem newAd = gson.fromJson(reader,
                                    VoucherItem.class);
                            AppUtils.downloadSkipped = false;
                            String extension = newAd.getAdPath().split(
                                    "\\.(?=[^\\.]+$)")[1];
                            String imgName = newAd.getId() + "." + extension;
                            String path = "/data/data/com.valsanex/"
                                    + "SponsorAd" + "/";
                            String sdpath = path + "/" + imgName;
                            File sdfile = new File(sdpath);
                            // The sponsor file is fetched only when it is missing; if it is
                            // already present, the flag keeps the false set at the top of this
                            // item.
                            if (!sdfile.exists()) {
                                downloadFile(newAd.getAdPath(), newAd.getId()
                                        + "." + extension, "SponsorAd");
                            }
                            // Existing sponsor rows are left untouched. A new one is inserted only
                            // when its download was not skipped and its file is on disk.
                            if (AppUtils.sponsorRepository.getSponsorsById(newAd.getId()).size() > 0) {
                            } else {
                                if (AppUtils.downloadSkipped) {

                                } else {
                                    if (sdfile.exists()) {
                                        AppUtils.sponsorRepository.insertSponsor(newAd);
                                    }
                                }
                            }
                        }
                        reader.endArray();
                    }
                    if (name.equals("follow_us")) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            FollowUsItem FollowItems = gson.fromJson(reader,
                                    FollowUsItem.class);
                            // Insert or update keyed on the item id, the same pattern as the FAQ
                            // list.
                            if (AppUtils.adsDb.getFollowUsById(
                                    FollowItems.getId()).size() > 0) {
                                AppUtils.adsDb
                                        .updateFollowUs(FollowItems);
                            } else {
                                AppUtils.adsDb
                                        .insertFollowUs(FollowItems);
                            }
                        }
                        reader.endArray();
                    }
                    if (name.equals("tog")) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            InfoItem infoItems = gson.fromJson(reader,
                                    InfoItem.class);
                            // Toggle items follow the same insert-or-update pattern by id.
                            if (AppUtils.adsDb.getTogglesById(
                                    infoItems.getId()).size() > 0) {
                                AppUtils.adsDb.updateToggle(infoItems);
                            } else {
                                AppUtils.adsDb.insertToggle(infoItems);
                            }
                        }
                        reader.endArray();
                    }
                    if (name.equals("survey")) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            SurveyItem infoItems = gson.fromJson(reader,
                                    SurveyItem.class);
                            String SurveyName = infoItems.getSurveyName();
                            String SurveyId = infoItems.getSurveyId();
                            String SurveyCostOld = infoItems.getSurveyCost();
                            String SurveyQuestion = infoItems.getSurveyQuestion();
                            // Every survey item overwrites the same two preference keys, so after
                            // the loop they hold the last item's cost and question, while each
                            // item is still inserted into surveyDb under AppUtils.surveyNotiId.
                            MyFirebaseMessagingService.preferences.edit().putString("scost", infoItems.getSurveyCost()).apply();
                            MyFirebaseMessagingService.preferences.edit().putString("squestion", infoItems.getSurveyQuestion()).apply();
                            MyFirebaseMessagingService.surveyDb.insertSurvey(infoItems,AppUtils.surveyNotiId);
                            // Set when the array has at least one item; nothing in this method
                            // sets it back to false.
                            AppUtils.surveyLoaded = true;
                        }
                        reader.endArray();
                    }
                    if (name.equals("category")) {
                        String categImg = "";
                        File CategDir = new File("/data/data/com.valsanex/"
                                + "SurveyCategory" + "/");

                        reader.beginArray();
                        while (reader.hasNext()) {
                            CategoryItem cat = gson.fromJson(reader,
                                    CategoryItem.class);
                            String categName = cat.getCategoryPath();
                            String extension = cat.getCategoryPath().split(
                                    "\\.(?=[^\\.]+$)")[1];
                            categImg = cat.getCategoryId() + "." + extension;
                            // Category images are downloaded on every sync with no existence
                            // check, so the file is rewritten each time.
                            downloadFile(cat.getCategoryPath(), cat
                                    .getCategoryId()
                                    + "." + extension, "SurveyCategory");
                            String sdpath = CategDir + "/" + categImg;
                            File sdfileCateg = new File(sdpath);
                            // categoryLoaded is rewritten for each item whose download was not
                            // skipped, so after the loop it reflects the last such item; a skipped
                            // item leaves it unchanged.
                            if (AppUtils.downloadSkipped) {

                            } else {
                                if (sdfileCateg.exists()) {
                                    MyFirebaseMessagingService.surveyDb.insertCategory(cat);
                                    AppUtils.categoryLoaded =true;
                                }else {
                                    AppUtils.categoryLoaded =false;
                                }
                            }

                        }
                        reader.endArray();
                    }
                    if (name.equals("channel")) {
                        String chanImg = "";
                        File ChannelDir = new File("/data/data/com.valsanex/"
                                + "SurveyChannel" + "/");

                        reader.beginArray();
                        while (reader.hasNext()) {
                            ChannelItem chan = gson.fromJson(reader,
                                    ChannelItem.class);
                            String extension = chan.getChannelImagePath().split(
                                    "\\.(?=[^\\.]+$)")[1];
                            chanImg = chan.getChannelId() + "." + extension;

                            // As with categories, the image is fetched each time and overwrites
                            // any earlier copy.
                            downloadFile(chan.getChannelImagePath(), chan
                                    .getChannelId()
                                    + "." + extension, "SurveyChannel");
                            String sdpath = ChannelDir + "/" + chanImg;
                            File sdfileChannel = new File(sdpath);
                            if (AppUtils.downloadSkipped) {

                            } else {
                                // channelLoaded follows the same rule as categoryLoaded: the last
                                // item that was not skipped decides its value.
                                if (sdfileChannel.exists()) {
                                    MyFirebaseMessagingService.surveyDb.insertChannel(chan);
                                    AppUtils.channelLoaded = true;
                                }else {
                                    AppUtils.channelLoaded =false;
                                }
                            }

                        }
                        reader.endArray();
                    }
                    if (name.equals("program")) {
                        reader.beginArray();
                        while (reader.hasNext()) {
                            ProgramItem progItems = gson.fromJson(reader,
                                    ProgramItem.class);
                            String CategoryName = progItems.getProgramName();
                            // Programs carry no file, so each one is inserted directly, with no id
                            // lookup first.
                            MyFirebaseMessagingService.surveyDb
                                    .insertProgram(progItems);
                            AppUtils.programLoaded =true;
                        }
                        reader.endArray();
                    }

                } else {
                    Log.d("ERROR:", "No ads found");
                    // Only this one key's value is skipped. For {"success":0,"ads":[],"faq":[]},
                    // "ads" lands here and sets status to 3; "faq" then sees 3, which is not 0, so
                    // it is handled, and the method returns 3.
                    status = 3;
                }
                // a value no branch above read (an unknown key, or a key after a "success" of 0)
                if (reader.peek() != JsonToken.NAME && reader.peek() != JsonToken.END_OBJECT) {
                    reader.skipValue();
                }
            }
            // Closing the reader also closes the response stream it wraps.
            reader.endObject();
            reader.close();
        } catch (Exception e) {
            Log.e("Buffer Error", "Error converting result " + e.toString());
        }
        return status;
    }

    @SuppressLint("SdCardPath")
    protected void downloadFile(final String url, final String fileName,
                                final String folder) {
        // Files go under the app's data directory in one folder per kind, e.g. Ads or SponsorAd,
        // which is created on first use.
        final File folderDir = new File("/data/data/com.valsanex/" + folder
                + "/");
        // a download that fails before the space check leaves no earlier call's value behind
        AppUtils.downloadSkipped = false;
        if (!folderDir.exists()) {
            folderDir.mkdirs();
        }
        // download on a worker thread and wait for it to finish
        Thread thread = new Thread() {
            public void run() {
                try {
                    // A name that resolves outside the folder is rejected before any network
                    // access. The flag then keeps the false set above, so callers rely on their
                    // file-existence checks.
                    if (!isInsideDir(folderDir, new File(folderDir, fileName))) {
                        Log.e("FILE_NAME", "Invalid file name " + fileName);
                        return;
                    }
                    final URL fileUrl = new URL(url);
                    Log.i("FILE_NAME", "File name is " + fileName);
                    Log.i("FILE_URLLINK", "File URL is " + fileUrl);
                    URLConnection ucon = fileUrl.openConnection();
                    // Read timeout 20 s and connect timeout 14 s, both in milliseconds.
                    ucon.setReadTimeout(20000);
                    ucon.setConnectTimeout(14000);
                    ucon.connect();
                    // getContentLength returns -1 when the server sends no length, which makes the
                    // check below pass whenever free space exceeds 199 bytes.
                    final long lengthOfFile = ucon.getContentLength();
                    long setAvail = getFreeSpace();
                    // A 200-byte margin is kept: with 1,000,000 bytes to fetch and 1,000,150 free,
                    // 1,000,200 is not below 1,000,150, so the download is skipped and the flag is
                    // set.
                    if (200 + lengthOfFile < setAvail) {
                        AppUtils.downloadSkipped =false;
                        Log.d("DOWNLOAD_IMAGE", "Length of file: "
                                + lengthOfFile);
                        InputStream input = new BufferedInputStream(fileUrl
                                .openStream());
                        // Copies in 1 KB chunks until read returns -1 at end of stream.
                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        OutputStream output = null;
                        String sdpath = folderDir + "/" + fileName;
                        File sdfile = new File(sdpath);
                        // An existing file is overwritten, so a new download replaces its old bytes.
                        if (sdfile.exists()) {
                            Log.d("FILE WAS DOWNLOADED", "Length of file: "
                                    + (int) sdfile.length());
                            output = new FileOutputStream(sdpath);
                        } else {
                            output = new FileOutputStream(sdpath);
                        }

                        while ((count = input.read(data)) != -1) {
                            total += count;
                            output.write(data, 0, count);
                        }
                        output.flush();

                        output.close();
                        input.close();
                    } else {
                        AppUtils.downloadSkipped =true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };

        // Waiting with join makes the call synchronous, so callers can read
        // AppUtils.downloadSkipped as soon as it returns.
        thread.start();
        try {
            thread.join();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }
        finally {
            thread.interrupt();
        }
    }

    /**
     * Compares canonical paths with a trailing separator, so "../" parts are resolved first, and a
     * sibling such as Ads2/x is not taken as inside Ads. For example, Ads plus "../Offer/x.png"
     * resolves to the Offer folder and is rejected.
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }
}
