package com.tencent.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.tencent.ad.model.AdExtConfig;
import com.tencent.ad.model.AdPlatformItem;
import com.tencent.ad.model.AdRankInfo;
import com.tencent.ad.model.AdStrategy;
import com.tencent.ad.model.AdStrategy.AdType;
import com.tencent.ad.model.AdStrategy.PopType;
import com.tencent.ads.core.AdScheduler;
import com.tencent.ads.core.ChannelType;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a strategy's groups, coverParam entries and rank entries are read. */
@RunWith(RobolectricTestRunner.class)
public class AdStrategyParsingTest {
    /**
     * Parsing also updates static state (AdScheduler.channelsByType and the AdManager enabled
     * flags), so later assertions read those too.
     */
    private static AdStrategy parse(String json) throws Exception {
        AdStrategy group = new AdStrategy();
        group.parseFromJson(new JSONObject(json));
        return group;
    }

    @Test
    public void dataGroupReadsTypesPositionsAndNetworks() throws Exception {
        // Only "5_1000" shows a position: "6_0" has a zero, and "x_1" and "7" are not read as
        // shown positions.
        AdStrategy video = parse("{\"ad_type\":2,\"pop_type\":3,\"fb_is_show\":1,\"admob_is_show\":0,"
                + "\"position_detail\":[\"5_1000\",\"6_0\",\"x_1\",\"7\"],\"ad_detail\":[\"Vungle_10_2\",\"bad\",\"unity_5\",\"admob_1_1\",\"vungle_3_3\"]}");
        assertEquals(AdType.Video, video.getAdType());
        assertEquals(PopType.切换, video.getPopType());
        assertTrue(video.isPositionShown(5));
        assertFalse(video.isPositionShown(6) || video.isPositionShown(7) || video.isPositionShown(8));
        List<AdPlatformItem> items = video.getAdItems();
        assertEquals(3, items.size()); // "bad" and "unity_5" skipped
        // Entries are name_weight_priority; the name matches case-insensitively, so "Vungle"
        // becomes vungle.
        assertEquals(ChannelType.vungle + " 10 2", items.get(0).getPlatform() + " " + items.get(0).getWeight() + " " + items.get(0).getPriority());
        assertEquals(ChannelType.admob, items.get(1).getPlatform());
        // Each network appears once per ad type, in first-seen order; the second vungle entry adds
        // nothing.
        assertEquals(Arrays.asList(ChannelType.vungle, ChannelType.admob), AdScheduler.channelsByType.get(AdType.Video));
        // fb_is_show and admob_is_show are copied into the AdManager singleton's flags.
        assertEquals(1, com.tencent.ads.util.AdManager.getInstance().facebookEnabled);
        assertEquals(0, com.tencent.ads.util.AdManager.getInstance().admobEnabled);

        // pop_type 1 to 4 map to the four pop types and 0 and 5 to none; ad_type 1, 2, 3 and 5 map
        // to AD, Video, Banner and Native, while 0 and 4 map to Null.
        String[] pops = {null, "概率", "顺序", "切换", "优先", null};
        AdType[] types = {AdType.Null, AdType.AD, AdType.Video, AdType.Banner, AdType.Null, AdType.Native};
        for (int code = 0; code <= 5; code++) {
            AdStrategy g = parse("{\"ad_type\":" + code + ",\"pop_type\":" + code + "}");
            assertEquals(pops[code], g.getPopType() == null ? null : g.getPopType().name());
            assertEquals(types[code], g.getAdType());
        }
        // a weight that is not a number ends the parse: no network list at all
        assertNull(parse("{\"ad_type\":3,\"ad_detail\":[\"admob_1_1\",\"facebook_x_1\"]}").getAdItems());
    }

    @Test
    public void coverParamGivesOneEntryPerSite() throws Exception {
        // Each numeric site in ext_site gives one entry; "x" is dropped, which leaves sites 3 and
        // 4.
        List<AdExtConfig> exts = AdExtConfig.parseExtList(new JSONObject("{\"ext_site\":\"3,x,4\",\"ext_type\":2,\"ext_prop\":\"300\","
                + "\"ext_limit\":5,\"ext_plat\":\"Unity\",\"ext_cd\":1,\"ext_ad_config\":\"{\\\"admob\\\":\\\"a1\\\",\\\"mopub\\\":\\\"m\\\"}\"}"));
        assertEquals(2, exts.size());
        AdExtConfig four = exts.get(1);
        // ext_type 2 reads as Video, "Unity" as unity, and ext_cd 1 enables the cooldown.
        assertEquals("4 Video 300 5 unity true", four.extId + " " + four.extType + " " + four.extProp + " " + four.extLimit
                + " " + four.extPlatform + " " + four.extCdEnabled);
        // Keyed by the whole ext_site string; only the admob id is kept from ext_ad_config.
        assertEquals("{admob=a1}", AdExtConfig.secondaryAdConfigs.get("3,x,4").toString());
        // ext_prop, ext_limit and ext_plat default to 0, 0 and Null when absent; an ext_cd other
        // than 1 leaves the cooldown off.
        AdExtConfig one = AdExtConfig.parseExtList(new JSONObject("{\"ext_site\":\"9\",\"ext_type\":1,\"ext_cd\":2}")).get(0);
        assertEquals("9 AD 0 0 Null false", one.extId + " " + one.extType + " " + one.extProp + " " + one.extLimit
                + " " + one.extPlatform + " " + one.extCdEnabled);
    }

    @Test
    public void rankNameSplitsIntoGroupAndSlot() throws Exception {
        // The name splits at underscores into group and slot; a third part such as "x" is ignored.
        AdRankInfo rank = new AdRankInfo(new JSONObject("{\"ad_rank_name\":\"home_top_x\",\"ad_rank_id\":\"r1\",\"ad_rank_sort\":3}"));
        assertEquals("home top r1 3", rank.rankGroup + " " + rank.rankSlot + " " + rank.rankId + " " + rank.rankSort);
        // A name without an underscore leaves group and slot empty; a missing ad_rank_sort reads
        // as 0.
        rank = new AdRankInfo(new JSONObject("{\"ad_rank_name\":\"plain\",\"ad_rank_id\":\"r2\"}"));
        assertEquals("  r2 0", rank.rankGroup + " " + rank.rankSlot + " " + rank.rankId + " " + rank.rankSort);
        // "a_": an empty slot, and the rest of the entry is read
        rank = new AdRankInfo(new JSONObject("{\"ad_rank_name\":\"a_\",\"ad_rank_id\":\"r3\"}"));
        assertEquals("a  r3 0", rank.rankGroup + " " + rank.rankSlot + " " + rank.rankId + " " + rank.rankSort);
    }
}
