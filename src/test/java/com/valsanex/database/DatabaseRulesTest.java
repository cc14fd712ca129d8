/*
 * Exercises the app's storage helpers under Robolectric by writing rows through the methods the
 * app calls and reading them back. Each test checks which rows a helper reports as active, seen,
 * stored or ready to upload. The ads helper field serves the first three tests, and the later
 * tests build their own helpers on the same application context.
 */
package com.valsanex.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valsanex.PhoneTest;
import com.valsanex.model.AdDetails;
import com.valsanex.model.AdStats;
import com.valsanex.model.SponsorTracking;
import com.valsanex.model.SurveyItem;
import com.valsanex.model.UserPoints;
import com.valsanex.model.ViewLog;
import com.valsanex.model.VoucherItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The storage rules the jobs rest on, through the helpers as the app's code calls them.
 */
public class DatabaseRulesTest extends PhoneTest {

    /**
     * The Robolectric application context, which every helper in these tests is built on.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final AdsDatabaseHelper ads = new AdsDatabaseHelper(context, null, null, 1);

    /**
     * Keyword and media URLs are fixed or built from the id, so two ads built here differ only in
     * id and allocated view count.
     */
    private static AdDetails ad(String id, String allocateViews) {
        AdDetails ad = new AdDetails();
        ad.setAdId(id);
        ad.setAdPath("http://rewards-server.example/files/ads/" + id + ".png");
        ad.setKeyword("PEPSI");
        ad.setAllocateViews(allocateViews);
        ad.setBrandLogo("http://rewards-server.example/files/logo/" + id + ".png");
        return ad;
    }

    @Test
    public void adWithoutMediaStaysInactiveUntilMarkedAndLeavesWhenItsViewsAreUsed() {
        // The second argument of insertAd sets the starting state: "0" puts ad 7 in the inactive
        // list and "1" puts ad 8 in the active list, and countPendingAds counts both.
        ads.insertAd(ad("7", "2"), "0");
        ads.insertAd(ad("8", "2"), "1");
        assertEquals(1, ads.getActiveAds().size());
        assertEquals("7", ads.getInactiveAds().get(0).getAdId());
        assertEquals(2, ads.countPendingAds());

        // Marking ad 7 active empties the inactive list, so both ads are now active.
        ads.markAdActive("7");
        assertEquals(2, ads.getActiveAds().size());
        assertTrue(ads.getInactiveAds().isEmpty());

        // Spending both of ad 8's allocated views drops it from the active list into the allocated
        // list, while getMaxAdId still reports 8.
        ads.updateAdViews("8", 2);
        List<AdDetails> active = ads.getActiveAds();
        assertEquals(1, active.size());
        assertEquals("7", active.get(0).getAdId());
        assertEquals("8", ads.getAllocatedAds().get(0).getAdId());
        assertEquals(8, ads.getMaxAdId());
    }

    @Test
    public void guessTrackStartsSkippedAndTakesItsResultAndActions() {
        ads.insertGuessTrack(8, 1, 0, 0);
        // Ids from getLatestGuessId grow with each insert, so first names the older track and
        // latest the newer one.
        int first = ads.getLatestGuessId();
        ads.insertGuessTrack(8, 0, 1, 0);
        int latest = ads.getLatestGuessId();
        assertTrue(latest > first);

        AdStats stats = ads.getAllGuessTracks().get(0);
        assertEquals(1, stats.getSkipViews());
        assertEquals(1, stats.getSuccessViews());

        // After these updates the first track reads skip 0 and watch time 15 with like, share and
        // map set, and dial, which no call here touches, stays 0.
        ads.updateGuessResult(first, 1, 0, 15);
        ads.updateGuessLike(first, 1);
        ads.updateGuessShare(String.valueOf(first), 1);
        ads.updateGuessMap(String.valueOf(first), 1);
        stats = ads.getAllGuessTracks().get(0);
        assertEquals(0, stats.getSkipViews());
        assertEquals(15, stats.getWatchTime());
        assertEquals(1, stats.getMyLike());
        assertEquals(1, stats.getShare());
        assertEquals(1, stats.getMap());
        assertEquals(0, stats.getDial());

        // a game still running is left out of the upload
        assertEquals(1, ads.getGuessTracksBelow(latest).size());
        // deleteGuessTrack returns true when it removes the row, and one track remains afterwards.
        assertTrue(ads.deleteGuessTrack(first));
        assertEquals(1, ads.getAllGuessTracks().size());
    }

    @Test
    public void notificationTrackIsUploadedOnlyOnceSeen() {
        // A freshly inserted notification track is not yet reported as seen.
        ads.insertNotiTrack("41", "1");
        assertTrue(ads.getSeenNotiTracks().isEmpty());

        // Once progress is recorded the track is reported as seen, and its id comes back as the
        // number 41 with the dial flag and a watch time of 12.
        ads.updateNotiTrackProgress("41", 1, 12, 0);
        ads.markNotiDialed("41");
        List<ViewLog> seen = ads.getSeenNotiTracks();
        assertEquals(1, seen.size());
        assertEquals(41, seen.get(0).getId());
        assertEquals(1, seen.get(0).getDial());
        assertEquals(12, seen.get(0).getWatchTime());

        assertTrue(ads.deleteNotiTrack("41"));
        assertTrue(ads.getSeenNotiTracks().isEmpty());
    }

    @Test
    public void sponsorIsKeptOnceAndItsViewsUntilUploaded() {
        SponsorDatabase sponsors = new SponsorDatabase(context, null, null, 1);
        VoucherItem sponsor = new VoucherItem();
        sponsor.setId(3);
        sponsor.setName("Sponsor");
        sponsor.setAdPath("http://rewards-server.example/files/sponsor/3.png");
        // Inserting the same sponsor id again under a new name changes nothing: the first name is
        // kept, and an unknown id gives an empty list.
        sponsors.insertSponsor(sponsor);
        sponsor.setName("Other");
        sponsors.insertSponsor(sponsor);
        List<VoucherItem> stored = sponsors.getSponsorsById(3);
        assertEquals(1, stored.size());
        assertEquals("Sponsor", stored.get(0).getName());
        assertTrue(sponsors.getSponsorsById(4).isEmpty());

        AdTrackingDatabase tracking = new AdTrackingDatabase(context, null, null, 1);
        SponsorTracking view = new SponsorTracking();
        view.setSponsorAd(3);
        view.setCompleteViews(1);
        view.setWatchTime(5);
        // Sponsor views are not deduplicated, so inserting the same view twice makes two rows,
        // each removable by its own tracking id.
        tracking.insertSponsorView(view);
        tracking.insertSponsorView(view);
        List<SponsorTracking> views = tracking.getSponsorViews();
        assertEquals(2, views.size());
        assertEquals(3, views.get(0).getSponsorAd());
        assertEquals(5, views.get(0).getWatchTime());

        tracking.deleteSponsorView(views.get(0).getTrackingId());
        assertEquals(1, tracking.getSponsorViews().size());
    }

    @Test
    public void surveyKeepsItsDate() {
        SurveyDatabaseHelper surveys = new SurveyDatabaseHelper(context, null, null, 1);
        SurveyItem survey = new SurveyItem();
        survey.setSurveyId("5");
        survey.setSurveyDate("2024-01-01");
        survey.setSurveyStatus("1");
        surveys.insertSurvey(survey, 3);
        assertEquals("2024-01-01", surveys.getSurveyById("5").get(0).getSurveyDate());
    }

    @Test
    public void referralPointsKeepTheirFraction() {
        ViewsDatabaseHelper points = new ViewsDatabaseHelper(context, null, null, 1);
        // In a fresh helper the first points row is found under id 1, and a zero delta demands
        // that 2.5 come back exactly, fraction included.
        UserPoints row = new UserPoints(0, 0, 10.0, 0.0);
        row.setRefPoint(2.5);
        points.insertPointsRow(row);
        assertEquals(2.5, points.findById(1).getRefPoint(), 0);
    }
}
