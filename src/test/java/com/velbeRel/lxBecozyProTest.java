/*
 * Exercises the lxBecozyPro parser with hand-built frames. frame assembles a packet, and
 * onPressCbkData parses it into mDevInFo or, for record blocks, passes RecInFoExt lists to
 * mRecInFoCbk. The tests check that malformed frames leave mDevInFo not updated and that record
 * slots keep their positions whatever the sync time. They also check that a dated record request
 * round-trips, that CbkDataTask dispatches to its owner and that lxThemCfg picks the day and night
 * images.
 */
package com.velbeRel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.appcompat.app.AppCompatDelegate;

import com.mjx.becozy.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class lxBecozyProTest
{
    /**
     * Layout: a fixed first byte, a checksum, the total length (payload + 4), the command, then
     * the payload. The checksum is the low byte of length + command + each payload byte; for
     * example, a one-byte payload 5 with command c gives (5 + c + 5) & 0xFF.
     */
    private static byte[] frame(int cmd, int... payload) {
        byte[] f = new byte[payload.length + 4];
        f[0] = (byte) 0x96;
        f[2] = (byte) f.length;
        f[3] = (byte) cmd;
        int sum = f[2] + f[3];
        for (int i = 0; i < payload.length; i++) {
            f[4 + i] = (byte) payload[i];
            sum += payload[i] & 0xFF;
        }
        f[1] = (byte) sum;
        return f;
    }

    /** The records of a 0x10 block, parsed after the given frames, as the recorder hands them on. */
    private static List<lxBecozyPro.RecInFo> records(byte[]... frames) {
        List<lxBecozyPro.RecInFo> out = new ArrayList<>();
        lxBecozyPro p = new lxBecozyPro();
        // Only the extended callback is used; each block's records are appended in arrival order.
        p.mRecInFoCbk = new lxBecozyPro.RecInFoCbk() {
            @Override
            public void onlxBecozyProRecordInFoCbk(lxBecozyPro dev, lxBecozyPro.RecInFo info) {
            }

            @Override
            public void onlxBecozyProRecordInFoExtCbk(lxBecozyPro dev, lxBecozyPro.RecInFoExt info) {
                out.addAll(info.recList);
            }
        };
        for (byte[] f : frames)
            p.onPressCbkData(f);
        return out;
    }

    @Test
    public void framesWithBadHeaderChecksumOrLengthAreDropped() {
        // A device-info frame with five payload bytes; parsed, it gives model 1, device on and Hvl
        // 50.
        byte[] good = frame(lxBecozyPro.eCmdDevInFo, 0x48, 2, 7, 20, 50);
        lxBecozyPro p = new lxBecozyPro();
        p.onPressCbkData(good);
        assertTrue(p.mDevInFo.bUpdate());
        assertEquals(1, p.mDevInFo.getModel());
        assertTrue(p.mDevInFo.getDevOnOff());
        assertEquals(50, p.mDevInFo.getHvl());

        // Four bad frames: a wrong first byte, a checksum off by one, the last byte dropped so
        // that the length byte no longer matches, and a well-formed frame with no payload. Each
        // must leave bUpdate false.
        byte[] header = good.clone();
        header[0] = 0x69;
        byte[] sum = good.clone();
        sum[1]++;
        byte[] shorter = Arrays.copyOf(good, good.length - 1);
        for (byte[] bad : new byte[][]{header, sum, shorter, frame(lxBecozyPro.eCmdDevInFo)}) {
            lxBecozyPro q = new lxBecozyPro();
            q.onPressCbkData(bad);
            assertFalse(q.mDevInFo.bUpdate());
        }
    }

    @Test
    public void slotsBeforeTheFirstRecordHourKeepTheLaterSlotsInPlace() {
        // all parses the block with no sync time. late parses it after a setSyncTim built from the
        // first record's ymdh value plus 2. old builds a 15-byte legacy record from bytes 6-22 of
        // the block, dropping byte 3, with that same value. Both late and old must mark slots 0
        // and 1 as -1 while slots 2-5 match all.
        byte[] block = lxBecozyPro.testRecInFoExt(new byte[]{0, 0});
        lxBecozyPro.RecInFo all = records(block).get(0);
        long min = all.ymdhVl() + 2;
        lxBecozyPro.RecInFo late = records(lxBecozyPro.setSyncTim(min * 10000), block).get(0);
        byte[] rec = Arrays.copyOfRange(block, 6, 22);
        byte[] legacy = new byte[15];
        System.arraycopy(rec, 0, legacy, 0, 3);
        System.arraycopy(rec, 4, legacy, 3, 12);
        lxBecozyPro.RecInFo old = new lxBecozyPro.RecInFo(legacy, min);

        for (lxBecozyPro.RecInFo r : new lxBecozyPro.RecInFo[]{late, old}) {
            assertEquals(-1, r.getIt(0).getH());
            assertEquals(-1, r.getIt(1).getH());
            for (int i = 2; i < 6; i++) {
                assertEquals(all.getIt(i).getH(), r.getIt(i).getH());
                assertEquals(all.getIt(i).getC(true), r.getIt(i).getC(true));
            }
        }
    }

    @Test
    public void recordRequestByDateCarriesTheDateTheReplyIsBuiltFrom() {
        // The request's payload after its 4-byte header carries the date. The test reply built
        // from that payload parses back to 2024111517.
        byte[] req = lxBecozyPro.getRecord("2024111517");
        byte[] reply = lxBecozyPro.testRecInFo(Arrays.copyOfRange(req, 4, req.length));
        assertEquals(2024111517L, new lxBecozyPro.RecInFo(Arrays.copyOfRange(reply, 4, reply.length), 0).ymdhVl());
    }

    @Test
    public void cbkDataTaskAnswersCommands() {
        lxBecozyPro owner = new lxBecozyPro();
        // Run inline, the task hands the set-fan-level command to its owner, which takes fan level
        // 9 and marks its info updated.
        new CbkDataTask(owner, lxBecozyPro.setFanLeve(9)).run();
        assertEquals(9, owner.mDevInFo.getFanLeve());
        assertTrue(owner.mDevInFo.bUpdate());

        List<lxBecozyPro.RecInFo> got = new ArrayList<>();
        owner.mRecInFoCbk = new lxBecozyPro.RecInFoCbk() {
            @Override
            public void onlxBecozyProRecordInFoCbk(lxBecozyPro dev, lxBecozyPro.RecInFo info) {
            }

            @Override
            public void onlxBecozyProRecordInFoExtCbk(lxBecozyPro dev, lxBecozyPro.RecInFoExt info) {
                got.addAll(info.recList);
            }
        };
        // A record request for 0 is answered with a block of four records through the extended
        // callback.
        new CbkDataTask(owner, lxBecozyPro.getRecord(0)).run();
        assertEquals(4, got.size());
    }

    @Test
    public void themCfgGivesTheResourceOfAPrefix() {
        Application app = RuntimeEnvironment.getApplication();
        // The plain prefix resolves to startimg0, and in night mode getImgColor gives startimg1.
        // The finally restores the global night mode, which would otherwise leak into later tests.
        assertEquals(R.mipmap.startimg0, lxThemCfg.getImgRid(app, "startimg"));
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        try {
            assertEquals(R.mipmap.startimg1, lxThemCfg.getImgColor(app, "startimg"));
        } finally {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }
}
