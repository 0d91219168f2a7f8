/*
 * Answers one request frame of the kind built by lxBecozyPro's static builders, called directly on
 * owner. After a 10 ms pause it validates the frame with checkSumIsOk. For time-sync and
 * record-read commands it builds a reply and feeds it to owner.onPressCbkData. For power, mode,
 * LED, off-timer and fan commands it writes the first payload byte into owner.mDevInFo.
 */
package com.velbeRel;

import unnamed.LogUtil;
import unnamed.LxUtil;

public class CbkDataTask implements Runnable {
    public final byte [] data;
    public final lxBecozyPro owner;

    public CbkDataTask(lxBecozyPro owner, byte[] data) {
        this.owner = owner;
        this.data = data;
    }

    @Override
    public void run() {
        try {
            // The pause comes before any parsing, and an interruption is swallowed.
            Thread.sleep(10);
        }catch (Exception e){}
        if(!lxBecozyPro.checkSumIsOk(data))
            return;
        int len = (data[2] & 0xFF);
        if(len < 4 || len > data.length)
        {
            LogUtil.e("", "onPressCbkData: 数据长度异常: len:%d  data.len:%d", len, data.length);
            return;
        }

        byte [] arr = null;
        // A frame whose length byte is exactly 4 has no payload, leaves arr null and is dropped.
        if(len > 4)
            arr = new byte[len-4];
        if(arr == null)
            return;
        System.arraycopy(data, 4, arr, 0, arr.length);

        byte[]reply;
        switch (this.data[3] & 0xFF){ //命令
            case lxBecozyPro.eCmdSyncTim:
                //0x02 同步日期时间
                reply = lxBecozyPro.testSyncTms(arr);
                owner.onPressCbkData(reply);
                break;
            case lxBecozyPro.eCmdGetRecd:
                //0x10 读取历史记录
                reply = lxBecozyPro.testRecInFoExt(arr);
                LxUtil.bytesToLogString("", true, reply, reply.length);
                owner.onPressCbkData(reply);
                break;
            case lxBecozyPro.eCmdDevOnOff:
                //0x03 设备开关机
                owner.mDevInFo.devOnOff = (arr[0] & 0xFF) == 1;
                break;
            case lxBecozyPro.eCmdDevMode:
                owner.mDevInFo.model = arr[0] & 0xFF;
                break;
            case lxBecozyPro.eCmdLedMode:
                owner.mDevInFo.ledSte = arr[0] & 0xFF;
                break;
            case lxBecozyPro.eCmdOffTime:
                // Masks off bit 7, the enable flag setOffTime sets, so a payload of 0xB0 stores
                // 48.
                owner.mDevInFo.offTime = arr[0] & 0x7F;
                break;
            case lxBecozyPro.eCmdFanLeve:
                owner.mDevInFo.fanLeve = arr[0] & 0xFF;
                break;
            default:
                LogUtil.e("", "onPressCbkData: 不识别的命令:%02x", this.data[3] & 0xff);
                break;
        }
        // Runs for unrecognised commands too, so bUpdate() is true after any frame that passed the
        // checks.
        owner.mDevInFo.mUpdateMark = 1;
    }
}
