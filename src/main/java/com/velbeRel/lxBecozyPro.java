/*
 * Implements both sides of a byte-frame protocol: static builders wrap a command byte and payload
 * into a frame of head 0x96, checksum, total length, command and payload, and onPressCbkData
 * validates incoming frames and routes each payload to a parser. Device state from 0x01 replies
 * lands in mDevInFo and the time from 0x02 replies in mFirstRecTm. That time's packed yyyyMMddHH
 * value is the lower bound below which record slots in later 0x10 replies are skipped. Until a
 * time reply is parsed the bound is 0 and nothing is skipped. Results reach callers through
 * DevInFoCbk and RecInFoCbk, and the test* methods build reply frames from generated data.
 */
package com.velbeRel;

import android.text.TextUtils;

import com.velneRia.lxThDiyView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.LogUtil;
import unnamed.LxUtil;

public class lxBecozyPro {
  private static final String TAG="";

  /**
   * Year fields on the wire hold the year minus this base, so the 7-bit record year spans base to
   * base+127.
   */
  public static final int eBaseYear = 2020;
  /**
   * Bounds that setOffTime clamps an enabled timer to before it goes into the low 7 bits of the
   * payload byte.
   */
  public static final int eOffTimeMax = 48;
  public static final int eOffTimeMin = 1;
  /**
   * Bounds that setFanLeve clamps its argument to.
   */
  public static final int eFanLeveMin = 1;
  public static final int eFanLeveMax = 30;

  /**
   * eCmdDevInFo and eCmdDevName share 0x01, as eCmdRecInFo and eCmdGetRecd share 0x10, so
   * onPressCbkData parses any 0x01 reply as device info.
   */
  public static final int eCmdDevInFo = 0x01;
  public static final int eCmdDevName = 0x01;
  public static final int eCmdSyncTim = 0x02;
  public static final int eCmdDevOnOff = 0x03;
  public static final int eCmdDevMode = 0x04;
  public static final int eCmdLedMode = 0x05;
  public static final int eCmdOffTime = 0x06;
  public static final int eCmdFanLeve = 0x07;
  public static final int eCmdRecInFo = 0x10;
  public static final int eCmdGetRecd = 0x10;
  /**
   * Formats a Date as yyyyMMddHH, and testRecInFoExt parses that text back as a long.
   */
  public static final SimpleDateFormat eYmdhFmt = new SimpleDateFormat("yyyyMMddHH", Locale.ENGLISH);

  /**
   * First byte of every frame; checkSumIsOk rejects frames starting with anything else.
   */
  public static final int eHeadMarks = 0x96;
  public static final int eMaxRecAddr = 0x3FFF;  //最大记录地址

  /**
   * Values for the 2-bit mode field that setDevMode masks to and DevInFo reads from bits 7-6.
   */
  public static final int eModeStateAto = 0;
  public static final int eModeStateSlp = 1;
  public static final int eModeStateSgn = 2;

  /**
   * Values for the 2-bit LED field, read from bits 5-4 of DevInFo's first byte.
   */
  public static final int eLedStateOff = 0;
  public static final int eLedStateOn = 1;
  public static final int eLedStateGcg = 2;

  /**
   * Holds the time from a 0x02 reply; its packed ymdh becomes the minimum passed to record
   * parsing.
   */
  public static class FirstRecTm {
    private long ymdh = 0;
    private int y = 0;
    private int m = 0;
    private int d = 0;
    private int h = 0;

    /**
     * Packs the clamped fields as decimal yyyyMMddHH. For example y=5, m=0, d=40, h=30 gives
     * 2025*1000000 + 1*10000 + 31*100 + 23 = 2025013123. The long cast matters because years above
     * 2147 would overflow int.
     */
    private long getYmdh(){
      return getYear() * (long)1000000 + getMonth()*10000 + getDay()*100 + getHour();
    }
    /**
     * Clears the parts but not ymdh, so after a rejected input ymdhVl() still returns the previous
     * value.
     */
    private void reset(){
      y = 0;
      m = 0;
      d = 0;
      h = 0;
    }

    /**
     * Clamped to 1-31 without checking the month's length.
     */
    public int getDay() {
      return Math.max(1, Math.min(d, 31));
    }

    public int getHour() {
      return Math.max(0, Math.min(h, 23));
    }

    public int getMonth() {
      return Math.max(1, Math.min(m, 12));
    }

    public int getYear() {
      return eBaseYear + y;
    }
    //读取第一条记录的日期时间
    public int onCmdPress(byte[] data){
      reset();
      // Fewer than four bytes returns -1; otherwise each byte is stored unsigned and only the
      // getters clamp it.
      if(data == null || data.length < 4){
        return -1;
      }
      y = (data[0] & 0xFF); //年
      m = (data[1] & 0xFF); //月
      d = (data[2] & 0xFF); //日
      h = (data[3] & 0xFF); //小时
      ymdh = getYmdh();
      return 0;
    }

    public long ymdhVl(){
      return ymdh;
    }

    @Override
    public String toString() {
      return String.format(Locale.ENGLISH, "", getYmdh());
    }
  }

  /**
   * Device state decoded from a 0x01 reply and also set field by field by CbkDataTask.
   */
  public static class DevInFo {
    public final static String TAG = "";
    //byte 0
    int model=-1;
    int ledSte=0;
    boolean devOnOff=false; //0：关机；1：开机
    //byte 1
    int offTime=0;
    //byte 2
    int fanLeve=1; //1~30
    //byte 3
    private int temperature=0;
    //byte 4
    private int  humidity=0;
    /**
     * Incremented by each accepted onCmdPress, decremented by resetUpdate and set to 1 by
     * CbkDataTask; bUpdate() is true for any positive value.
     */
    int mUpdateMark = 0;

    public boolean bUpdate(){
      return mUpdateMark > 0;
    }

    public int getCvl() {
      return temperature;
    }

    public boolean getDevOnOff() {
      return devOnOff;
    }

    public int getFanLeve() {
      return fanLeve;
    }

    public int getHvl() {
      return humidity;
    }



    public String getInFo() {
      return "" + model +
              "" + ledSte +
              "" + devOnOff +
              "" + offTime +
              "" + fanLeve +
              "" + temperature +
              "" + humidity +
              "%\n}\n";
    }

    public int getLedSte() {
      return ledSte;
    }

    public int getModel() {
      return model;
    }

    public int getOffTime() {
      return offTime;
    }

    //读取设备信息
    public void onCmdPress(byte[] data) {
      // Needs four bytes; humidity is read only when a fifth is present, otherwise it keeps its
      // earlier value.
      if (data == null || data.length < 4) {
        return;
      }
      ++mUpdateMark;
      // Byte 0 packs mode in bits 7-6, LED state in bits 5-4 and power in bit 3, so 0x98 decodes
      // to model 2, ledSte 1, on. The masks drop the sign bits that shifting a negative byte
      // brings in.
      model = (data[0] >> 6) & 0x03;
      ledSte = (data[0] >> 4) & 0x03;
      devOnOff = ((data[0] & 0x08) == 0x08);          //0：关机；1：开机
      // Kept as the full unsigned byte, bit 7 included.
      offTime = (data[1] & 0xFF);
      fanLeve = (data[2] & 0xFF);
      // Not masked, so temperature is signed, -128 to 127.
      temperature = data[3];
      if (data.length > 4) {
        humidity = (data[4] & 0xFF);
      }
    }

    /**
     * Lowers the counter by one, so after two accepted updates bUpdate() stays true until this
     * runs twice.
     */
    public void resetUpdate() {
      --mUpdateMark;
    }


    @Override
    public String toString() {
      return "DevInFo{" +
              "model=" + model +
              "" + ledSte +
              ", devOnOff=" + devOnOff +
              ", offTime=" + offTime +
              "" + fanLeve +
              ", temperature=" + temperature +
              ", humidity=" + humidity +
              '}';
    }
  }

  /**
   * One record: a date and hour packed as yyyyMMddHH in ymdh, six (h, c) slots, and the min, max
   * and mean over slots that carry data. Records compare and order by ymdh alone.
   */
  public static class RecInFo implements Comparable<RecInFo>{
    public static final String eYkey = "y";
    public static final String eMkey = "m";
    public static final String eDkey = "d";
    public static final String eHkey = "h";
    public static final String eHvlkey = "hvl";
    public static final String eCvlkey = "cvl";
    /**
     * One slot; -1 in both fields, or 0xFF in both low bytes, means no data.
     */
    public static class It{
      private int h=-1;
      private int c=-1;

      /**
       * False only when both low bytes are 0xFF, which includes the reset value -1.
       */
      public boolean bDraw(){
        return ((h & 0xff)!=0xFF || (c & 0xff)!=0xff);
      }

      /**
       * Merges a slot from the same hour: h is replaced when this one is unset or the other is
       * set, and c only when the other slot has data.
       */
      public void checkUpdate(It val){
        if(h == -1 || val.h != -1)
          h = val.h;
        if(val.bDraw())
          c = val.c;
      }

      public int getC(boolean useCelsius) {
        return (int) lxThDiyView.convertTemp(useCelsius, c);
      }

      public int getH() {
        return  h;
      }

      public void reset(){
        h = -1;
        c = -1;
      }

      /**
       * h is kept as its low byte (0-255) while c keeps its sign; a pair of 0xFF bytes becomes the
       * -1/-1 no-data state.
       */
      public void set(int val, int c_){
        if (((val & 0xff)==0xFF) && (c_ & 0xff) == 0xFF) {
          //特定的数据， 不绘图的标记
          h = -1;
          c = -1;
          return;
        }
        h = val & 0xff;
        c = c_;
      }

      @Override
      public String toString() {
        return String.format(Locale.ENGLISH, "", h, c);
      }
    }

    private final static SimpleDateFormat eYmdFmt = new SimpleDateFormat("", Locale.ENGLISH);
    public RecInFo(){
      //nop
    }
    public RecInFo(byte[] data, long firstYmdh){
      onCmdPress(data, firstYmdh);
    }
    private boolean bEffectiveDate = false; //是否是有效的日期
    /**
     * -1 before parsing, 0 once parsed with no data slot, 1 when at least one slot holds data.
     */
    private int available = -1;
    private long ymdh = 0;
    private int y;
    private int m;
    private int d;
    private int h;
    private int minHvl=0;
    private int maxHvl=0;
    private int minCvl = 0;
    private int maxCvl = 0;
    /**
     * Six fixed slots; parsers, getIt and checkUpdate all index by list.length.
     */
    private final It [] list = new It[]{
            new It(),
            new It(),
            new It(),
            new It(),
            new It(),
            new It(),
    };
    private float vagHvl = 0;
    private float vagCvl = 0;

    /**
     * Same packing as FirstRecTm.getYmdh, so a record's ymdh compares directly with the synced
     * minimum.
     */
    private long getYmdh(){
      return getYear() * (long)1000000 + getMonth()*10000 + getDay()*100 + getHour();
    }

    private void reset(){
      bEffectiveDate = false;
      available = -1;
      ymdh = 0;
      y = 0;
      m = 0;
      d = 0;
      h = 0;
      minHvl=0;
      maxHvl=0;
      minCvl = 0;
      maxCvl = 0;
      vagHvl = 0;
      vagCvl = 0;
      for (It elem : list) {
        elem.reset();
      }
    }

    public boolean bAvailable(){ return available == 1; }

    public boolean bEffectiveDate(){
      return bEffectiveDate;
    }

    /**
     * Matches on ymdh alone, whatever the slots hold.
     */
    public boolean bEqu(RecInFo sec){
      if(sec==null)
        return false;
      if(sec == this)
        return true;
      return sec.ymdh == ymdh;
    }

    /**
     * Returns -1 and changes nothing unless both records share ymdh; otherwise merges each slot
     * with It.checkUpdate.
     */
    public int checkUpdate(RecInFo oth){
      if(!bEqu(oth))
        return -1;
      for(int i=0; i<list.length; i++){
        list[i].checkUpdate(oth.list[i]);
      }
      return 0;
    }

    public int getDay() {
      return Math.max(1, Math.min(d, 31));
    }

    public int getHour() {
      return Math.max(0, Math.min(h, 23));
    }

    /**
     * The index wraps modulo 6, so position 7 reads slot 1; position must not be negative.
     */
    public It getIt(int position){
      return list[position % list.length];
    }

    /**
     * Writes raw, unclamped y, m, d and h plus keys hvl0..hvl5 and cvl0..cvl5, the layout setJson
     * reads back.
     */
    public JSONObject getJson(){
      JSONObject json = new JSONObject();
      try {
        json.put(eYkey, y & 0xff);
        json.put(eMkey, m & 0xff);
        json.put(eDkey, d & 0xff);
        json.put(eHkey, h & 0xff);
        for(int i=0; i<list.length; ++i){
          json.put(eHvlkey + i, list[i].h);
        }
        for(int i=0; i<list.length; ++i){
          json.put(eCvlkey + i, list[i].c);
        }
      } catch (Exception ignored) {}
      return json;
    }

    /**
     * Spans both series, so the bound covers h and c together; the ByU variants convert c first.
     */
    public int getMax() {
      return Math.max(maxHvl, maxCvl);
    }

    public int getMaxByU(boolean useCelsius) {
      return Math.max(maxHvl, (int) lxThDiyView.convertTemp(useCelsius, maxCvl));
    }

    public int getMin() {
      return Math.min(minHvl, minCvl);
    }

    public int getMinByU(boolean useCelsius) {
      return Math.min(minHvl, (int) lxThDiyView.convertTemp(useCelsius, minCvl));
    }

    public int getMonth() {
      return Math.max(1, Math.min(m, 12));
    }

    /**
     * The int cast truncates the converted mean to a whole number.
     */
    public float getVagCvl(boolean useCelsius) {
      return (int) lxThDiyView.convertTemp(useCelsius, vagCvl);
    }

    public float getVagHvl() {
      return vagHvl;
    }

    /**
     * Weeks start on Monday and one day is enough for week 1, so week 1 is the one holding January
     * 1; any failure yields -1.
     */
    public int getWeekOfYear() {
      try{
        String ymd = String.format(Locale.ENGLISH, "", getYear(), getMonth(), getDay());
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendar.setMinimalDaysInFirstWeek(1);
        calendar.setTime(eYmdFmt.parse(ymd));
        return calendar.get(Calendar.WEEK_OF_YEAR);
      }catch (Exception e){
        return -1;
      }
    }

    public int getYear() {
      return eBaseYear + y;
    }

    /**
     * Parses a 15-byte record: bytes 0-2 hold the date and bytes 3-14 six (h, c) pairs. Slots
     * whose ymdh+i is below minimum stay no-data. For example, with ymdh at hour 10 and minimum at
     * hour 12 of the same day, slots 0 and 1 are skipped.
     */
    public int onCmdPress(byte[] data, long minimum){
      reset();
      if(data == null || data.length < 15){ //长度
        return -1;
      }
      // Byte 0 bits 0-6 hold the year offset and bit 7 month bit 0; byte 1 bits 0-2 hold month
      // bits 1-3 and bits 3-7 the day. Byte 2 is the hour, reduced modulo 24.
      y = (data[0] & 0x7F); ///年
      m = ((data[0]>>7)&0x01) | ((data[1] & 0x07)<<1); ///月
      d = ((data[1]>>3)&0x1F); //日
      h = (data[2] &0xFF) % 24; //小时
      ymdh = getYmdh();
      available = 0;
      bEffectiveDate = false;
      int count=0;
      int vSumHvl = 0;
      int vSumCvl = 0;
      // The first data slot seeds min and max; else-if suffices because a value below min cannot
      // also exceed max.
      boolean bFirst = true;
      for(int i=0, dataIdx=2; i<list.length; i++){
        if((ymdh+i) < minimum) {
          dataIdx += 2;
          continue;
        }
        bEffectiveDate = true;
        // Pre-increment makes slot i read bytes 3+2i and 4+2i; skipped slots advance dataIdx by
        // two to keep that alignment.
        int hVal = (0xFF & data[++dataIdx]);
        int cVal = data[++dataIdx];
        list[i].set(hVal, cVal);
        if ((hVal & 0xff) != 0xFF || (cVal & 0xff) != 0xFF) {
          available = 1;
          if(bFirst){
            bFirst = false;
            minHvl = hVal;
            maxHvl = hVal;
            minCvl = cVal;
            maxCvl = cVal;
          }else {
            if (hVal < minHvl) minHvl = hVal;
            else if (hVal > maxHvl) maxHvl = hVal;
            if (cVal < minCvl) minCvl = cVal;
            else if (cVal > maxCvl) maxCvl = cVal;
          }
          vSumHvl += hVal;
          vSumCvl += cVal;
          ++count;
        }
      }
      // Means are taken over data slots only and stay 0 when there are none.
      if(count !=0) {
        vagHvl = 1.f * vSumHvl / count;
        vagCvl = 1.f * vSumCvl / count;
      }
      return 0;
    }

    /**
     * 16-byte form used by RecInFoExt: byte 3 is a checksum and the slots sit in bytes 4-15.
     * Returns -1 when short, -2 on checksum mismatch, else 0.
     */
    public int onCmdPressExt(byte[] data, long minimum){
      reset();
      if(data == null || data.length < 16){ //长度
        return -1;
      }
      //第4字节为其余字节之和
      byte ck=0;
      // Summing into a byte wraps modulo 256, matching how testRecInFoExt fills byte 3.
      for(int i=0; i<data.length; ++i){
        if(i != 3){
          ck += data[i];
        }
      }
      if((data[3] & 0xFF) != (ck & 0xff)){
        return -2;
      }
      y = (data[0] & 0x7F); ///年
      m = ((data[0]>>7)&0x01) | ((data[1] & 0x07)<<1); ///月
      d = ((data[1]>>3)&0x1F); //日
      h = (data[2] &0xFF) % 24; //小时
      ymdh = getYmdh();
      available = 0;
      bEffectiveDate = false;
      int count=0;
      int vSumHvl = 0;
      int vSumCvl = 0;
      boolean bFirst = true;
      // Starts at 3 so the first pre-increment reads byte 4, past the checksum.
      for(int i=0, dataIdx=3; i<list.length; i++){
        if((ymdh+i) < minimum) {
          dataIdx += 2;
          continue;
        }
        bEffectiveDate = true;
        int hVal = (0xFF & data[++dataIdx]);
        int cVal = data[++dataIdx];
        list[i].set(hVal, cVal);
        if ((hVal & 0xff) != 0xFF || (cVal & 0xff) != 0xFF) {
          available = 1;
          if(bFirst){
            bFirst = false;
            minHvl = hVal;
            maxHvl = hVal;
            minCvl = cVal;
            maxCvl = cVal;
          }else {
            if (hVal < minHvl) minHvl = hVal;
            else if (hVal > maxHvl) maxHvl = hVal;
            if (cVal < minCvl) minCvl = cVal;
            else if (cVal > maxCvl) maxCvl = cVal;
          }
          vSumHvl += hVal;
          vSumCvl += cVal;
          ++count;
        }
      }
      if(count !=0) {
        vagHvl = 1.f * vSumHvl / count;
        vagCvl = 1.f * vSumCvl / count;
      }
      return 0;
    }

    /**
     * Restores a record from getJson output. Missing or null keys read as 0 for date parts, which
     * then clamp to month 1 and day 1, and as -1 for slots. bEffectiveDate is set with no minimum
     * check, and a non-integer value returns -2.
     */
    public int setJson(JSONObject json){
      reset();
      if(json == null)
        return -1;
      try {
        y = ckJson(json, eYkey) ? (json.getInt(eYkey) & 0xFF) : 0;
        m = ckJson(json, eMkey) ? (json.getInt(eMkey) & 0xFF) : 0;
        d = ckJson(json, eDkey) ? (json.getInt(eDkey) & 0xFF) : 0;
        h = ckJson(json, eHkey) ? (json.getInt(eHkey) & 0xFF) : 0;
        ymdh = getYmdh();
        available = 0;
        bEffectiveDate = true;
        int count=0;
        int vSumHvl = 0;
        int vSumCvl = 0;
        boolean bFirst = true;
        for(int i=0; i<list.length; i++){
          // Values are not masked, so slots come back as written; -1 counts as no data because its
          // low byte is 0xFF.
          int hVal = ckJson(json, eHvlkey + i) ? json.getInt(eHvlkey + i) : -1;
          int cVal = ckJson(json, eCvlkey + i) ? json.getInt(eCvlkey + i) : -1;
          list[i].h = hVal;
          list[i].c = cVal;
          if ((hVal & 0xff) != 0xFF || (cVal & 0xff) != 0xFF) {
            available = 1;
            if(bFirst){
              bFirst = false;
              minHvl = hVal;
              maxHvl = hVal;
              minCvl = cVal;
              maxCvl = cVal;
            }else {
              if (hVal < minHvl) minHvl = hVal;
              else if (hVal > maxHvl) maxHvl = hVal;
              if (cVal < minCvl) minCvl = cVal;
              else if (cVal > maxCvl) maxCvl = cVal;
            }
            vSumHvl += hVal;
            vSumCvl += cVal;
            ++count;
          }
        }
        if(count !=0) {
          vagHvl = 1.f * vSumHvl / count;
          vagCvl = 1.f * vSumCvl / count;
        }
      }catch (Exception e){
        return -2;
      }
      return 0;
    }

    @Override
    public String toString() {
      StringBuilder ret = new StringBuilder();
      ret.append(String.format(Locale.ENGLISH, "", getYear(), getMonth(), getDay(), getHour()));
      for (It slot : list) {
        ret.append(slot.toString());
      }
      ret.append("]");
      return ret.toString();
    }

    public long ymdhVl() {
      return ymdh;
    }

    @Override
    public int compareTo(RecInFo o) {
      long val = this.ymdh - o.ymdh;
      if(val < 0)
        return -1;
      if(val > 0)
        return 1;
      return 0;
    }
  }

  /**
   * One 0x10 reply: a little-endian 2-byte address followed by 16-byte records.
   */
  public static class RecInFoExt{
    private static final String TAG = "";
    private byte AddressL=0; //地址低8位
    private byte AddressH=0; //地址高8位
    private int dataLen=0;		//读取的历史记录长度
    public final List<RecInFo> recList = new ArrayList<>();

    private void reset(){
      AddressL=0;
      AddressH=0;
      dataLen = 0;
      synchronized (recList) {
        recList.clear();
      }
    }

    /**
     * Little-endian, so AddressL 0x20 and AddressH 0x01 give 0x0120 = 288.
     */
    public int getAddr() {
      return (AddressH&0xff)<<8 | (AddressL&0xff);
    }

    public int getDataLen() {
      return dataLen;
    }

    /**
     * Needs the address plus one full record (18 bytes). A 66-byte payload yields blocks at
     * offsets 2, 18, 34 and 50 and dataLen 64. A trailing partial block is ignored and records
     * that fail onCmdPressExt are dropped. The callback runs once after all blocks, even when
     * recList is empty.
     */
    public int onCmdPress(byte[] data, long minimum, lxBecozyPro dev, RecInFoCbk cbk){
      reset();
      if(data == null || data.length < 18){
        return -1;
      }
      AddressL = data[0];
      AddressH = data[1];
      dataLen =  data.length - 2;
      for(int i=2; i + 16 <= data.length; i+=16){
        byte [] arr = new byte[16];
        System.arraycopy(data, i, arr, 0, arr.length);
        RecInFo info = new RecInFo();
        if(info.onCmdPressExt(arr, minimum) == 0) {
          recList.add(info);
        }
      }
      if(cbk != null){
        cbk.onlxBecozyProRecordInFoExtCbk(dev, this);
      }

      return 0;
    }


  }


  /**
   * RecInFoExt.onCmdPress calls the Ext method once per parsed reply with the whole batch.
   */
  public interface RecInFoCbk{
    /**历史数据返回*/
    void onlxBecozyProRecordInFoCbk(lxBecozyPro dev, RecInFo info);
    void onlxBecozyProRecordInFoExtCbk(lxBecozyPro dev, RecInFoExt info);
  }

  public interface DevInFoCbk{
    /**设备信息返回*/
    void onlxBecozyProDevInFoCbk(lxBecozyPro dev, DevInFo info);
  }


  public static final boolean eEnableDug = false;
  public static final boolean eEnableExt = true;
  /**
   * Assigned by callers and invoked on whatever thread calls onPressCbkData.
   */
  public DevInFoCbk mDevInFoCbk = null;
  public RecInFoCbk mRecInFoCbk = null;
  public final DevInFo mDevInFo = new DevInFo();
  public final FirstRecTm mFirstRecTm = new FirstRecTm();
  private long oldDbugTms=0;

  public void onSendCmdTest(byte[] test){
  };

  /**
   * Accepts a frame when byte 0 is eHeadMarks, the length byte is between 4 and the array size,
   * and byte 1 equals the low 8 bits of the sum of bytes 2 to length-1. Bytes past the length are
   * ignored. For example, [0x96, 0x09, 5, 3, 1] passes since 5+3+1 = 9.
   */
  static boolean checkSumIsOk(byte[] dat){
    if(dat == null || dat.length < 4)
      return false;
    if((dat[0] & 0xFF) != eHeadMarks)
      return false;
    int len = (dat[2] & 0xFF);
    if(len < 4 || len > dat.length)
      return false;
    int ck=(dat[1] & 0xff);
    int sum=0;
    for(int i=2; i<len; i++){
      sum += (dat[i] & 0xff);
    }
    sum &= 0xff;
    if(ck != sum)
      return false;
    return true;
  }

  public void onConnectState(boolean state){
  }
  /**
   * Validates one frame, copies its payload and dispatches on the command byte; callbacks run
   * synchronously.
   */
  public void onPressCbkData(byte[] source){
    long tms = System.currentTimeMillis();
    if (tms - oldDbugTms > 2000) {
      oldDbugTms = tms;
    }

    if(!checkSumIsOk(source))
      return;
    int len = (source[2] & 0xFF);
    if(len < 4 || len > source.length)
    {
      LogUtil.e(TAG, "onPressCbkData: 数据长度异常: len:%d  data.len:%d", len, source.length);
      return;
    }
    // A frame of exactly four bytes has no payload and is dropped.
    byte [] arr = null;
    if(len > 4)
      arr = new byte[len-4];
    if(arr == null)
      return;
    System.arraycopy(source, 4, arr, 0, arr.length);
    switch (source[3] & 0xFF){ //命令
      case eCmdDevInFo:
        //0x01 读取设备信息
        mDevInFo.onCmdPress(arr);
        if(mDevInFoCbk != null){
          mDevInFoCbk.onlxBecozyProDevInFoCbk(this, mDevInFo);
        }
        break;
      case eCmdSyncTim:
        //0x02 同步日期时间
        mFirstRecTm.onCmdPress(arr);
        break;
      // Each reply gets a fresh RecInFoExt, filtered by the time from the last parsed 0x02 reply.
      case eCmdGetRecd:
        //0x10 读取历史记录
        reciveRecInFoPts = System.currentTimeMillis();
        RecInFoExt recInFoExt = new RecInFoExt();
        recInFoExt.onCmdPress(arr, mFirstRecTm.ymdhVl(), this, mRecInFoCbk);
        break;
      default:
        LogUtil.e(TAG, "onPressCbkData: 不识别的命令:%02x", source[3] & 0xff);
        break;
    }
  }
  /**
   * Wall-clock millis of the last 0x10 reply handled.
   */
  public long reciveRecInFoPts = 0;

  /**
   * Syncs to the current local time.
   */
  public static byte[] setSyncTim(){
    return setSyncTim(getTimeLong());
  }
  /**
   * Current local time as a yyyyMMddHHmmss number, or 0 if formatting or parsing throws.
   */
  public static long getTimeLong(){
    try {
      Date curDate = new Date();//获取当前时间
      SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
      return Long.parseLong(sdf.format(curDate));
    }catch (Exception e){
      return 0;
    }
  }

  /**
   * Splits the 14-digit number by decimal division into six bytes: year minus eBaseYear, month,
   * day, hour, minute and second. The byte casts keep only the low 8 bits of each part.
   */
  public static byte[] setSyncTim(long tim){
    long nDELongy = tim / 10000000000L;
    long nDELongm =  (tim / 100000000) % 100;
    long nDELongd =  (tim / 1000000) % 100;
    long nDELongh = (tim / 10000) % 100;
    long nDELongi =  (tim / 100) % 100;
    long nDELongs =  (tim) % 100;
    byte[] arr = new byte[]{
            (byte)(nDELongy - eBaseYear),
            (byte)nDELongm,
            (byte)nDELongd,
            (byte)nDELongh,
            (byte)nDELongi,
            (byte)nDELongs,
    };
    return setCmd(eCmdSyncTim, arr, arr.length);
  }
  /**
   * Takes a yyyyMMddHH string; a non-numeric one returns null.
   */
  public static byte[] getRecord(String timeVal){
    try {
      long nTimeValue = Long.parseLong(timeVal);
      int nSLongy = (int)(nTimeValue / 1000000);
      int nSLongm = (int)((nTimeValue / 10000) % 100);
      int nSLongd = (int)((nTimeValue / 100) % 100);
      int nSLongh = (int)(nTimeValue % 100);
      return getRecord(nSLongy, nSLongm, nSLongd, nSLongh);
    }catch (Exception e){
      return null;
    }
  }
  /**
   * Writes byte 1 as the sum checkSumIsOk verifies, over bytes 2 to the length byte.
   */
  private static boolean setCheckSum( byte[] dat){
    if(dat == null || dat.length < 4)
      return false;
    if((dat[0] & 0xFF) != eHeadMarks)
      return false;
    int len = (dat[2] & 0xFF);
    if(len < 4 || len > dat.length)
      return false;
    int sum = 0;
    for(int i=2; i<len; i++){
      sum += (dat[i] & 0xff);
    }
    dat[1] = (byte) (sum & 0xFF);
    return true;
  }
  private static byte[] setCmd(int cmd, byte[] arr){
    return setCmd(cmd, arr, arr != null ? arr.length : 0);
  }
  /**
   * Lays out head, zero checksum, total length (payload plus 4, stored as its low byte) and
   * command, then the payload zero-padded to minLen. The checksum is written last because it
   * covers the payload.
   */
  private static byte[] setCmd(int cmd, byte[] arr, int minLen){
    int len = Math.max(arr != null ? arr.length : 0, minLen);
    byte []  data = new byte[len+4];
    Arrays.fill(data, (byte)0x00);
    data[0] = (byte) eHeadMarks;
    data[1] = 0x00;//校验和
    data[2] = (byte) (data.length & 0xFF); //长度
    data[3] = (byte) (cmd & 0xFF);
    if(arr != null && arr.length > 0)
      System.arraycopy(arr, 0, data, 4, arr.length);
    setCheckSum(data);
    return data;
  }
  /**
   * Packs the date in the record layout. For example, year offset 4, month 5 and day 17 give byte
   * 0 = 0x84 and byte 1 = 0x8A.
   */
  public static byte[] getRecord(int _year, int _month, int _day, int _hour) {
    byte[] arr = new byte[]{
            (byte) (((_year - eBaseYear) & 0x7F) | ((_month & 0x01) << 7)),
            (byte) (((_month >> 1) & 0x07) | ((_day & 0x1F) << 3)),
            (byte) (_hour & 0xFF),
    };
    return setCmd(eCmdGetRecd, arr, 3);
  }
  /**
   * Little-endian address, the layout getAddr and testRecInFoExt read.
   */
  public static byte[] getRecord(int addr) {
    byte[] arr = new byte[]{(byte) (addr & 0xFF), (byte) ((addr >> 8) & 0xFF)};
    return setCmd(eCmdGetRecd, arr, 2);
  }
  /**
   * The frame carries five zero payload bytes whatever the arguments.
   */
  public static byte[] getDevInFoCmd(int _year, int _month, boolean _state, int SlPlevel, int SgNlevel, int AtoLevel, int aTol){
    byte[] arr = new byte[]{};
    return setCmd(eCmdDevInFo, arr, 5);
  }
  public static byte[] setDevOnOff(boolean bOn){
    byte[] arr = new byte[]{(byte) (bOn ? 1 : 0)};
    return setCmd(eCmdDevOnOff, arr, 1);
  }
  /**
   * Masked to the 2-bit field DevInFo decodes.
   */
  public static byte[] setDevMode(int mode){
    byte[] arr = new byte[]{(byte) (mode & 0x03)};
    return setCmd(eCmdDevMode, arr, 1);
  }
  public static byte[] setLedMode(int mode){
    byte[] arr = new byte[]{(byte) (mode & 0x03)};
    return setCmd(eCmdLedMode, arr, 1);
  }
  /**
   * An enabled timer is clamped to 1-48 and flagged with bit 7, so 60 becomes 0x80|48 = 0xB0; a
   * disabled one sends 0.
   */
  public static byte[] setOffTime(boolean enable, int offTime){
    if(enable) {
      if (offTime < eOffTimeMin)
        offTime = eOffTimeMin;
      if (offTime > eOffTimeMax)
        offTime = eOffTimeMax;
    }
    int nVal = (enable ? 0x80 : 0) | ((enable ? offTime : 0) & 0x7F);
    byte[] arr = new byte[]{(byte) nVal};
    return setCmd(eCmdOffTime, arr, 1);
  }
  //1~30   风机档位
  public static byte[] setFanLeve(int leve){
    if(leve < eFanLeveMin)
      leve = eFanLeveMin;
    if(leve > eFanLeveMax)
      leve = eFanLeveMax;
    byte[] arr = new byte[]{(byte) (leve & 0xFF)};
    return setCmd(eCmdFanLeve, arr, 1);
  }
  /**
   * Null or empty names return null. The bytes use the platform default charset, and minLen one
   * above their count leaves a trailing zero byte.
   */
  public static byte[] setDevName(String name){
    if(TextUtils.isEmpty(name))
      return null;
    byte[] arr = name.getBytes();
    return setCmd(eCmdDevName, arr, 1+arr.length);
  }

  /**
   * For a JSONArray only index 0 is tested and key is not used. For a JSONObject the key must be
   * non-empty, present and not null. Any other object gives false.
   */
  public static boolean ckJson(Object json, String key){
    if(json instanceof JSONArray){
      return !((JSONArray)json).isNull(0);
    }
    if(json instanceof JSONObject){
      return !(TextUtils.isEmpty(key) || !((JSONObject)json).has(key) || ((JSONObject)json).isNull(key));
    }
    return false;
  }

  /**
   * Returns a 0x02 frame with four zero payload bytes whatever dat holds. FirstRecTm clamps these
   * to month 1, day 1, hour 0 of eBaseYear, packing to 2020010100.
   */
  public static byte[] testSyncTms(byte []dat){
    dat = new byte[]{};
    return setCmd(eCmdSyncTim, dat, 4);
  }
  /**
   * Decodes the date from the first three bytes and re-encodes it into a 15-byte record. Each of
   * the six slots takes LxUtil.randomInt() % 100, with the second value of each pair lowered by
   * 30.
   */
  public static byte[] testRecInFo(byte []dat){
    if(dat == null || dat.length < 3)
      return null;
    int n=15;

    int ny = (dat[0] & 0x7F) + eBaseYear;
    int nm = ((dat[0] >> 7) & 0x01) | ((dat[1] & 0x07) << 1);
    int nd = (dat[1] >> 3) & 0x1F;
    int nh = (dat[2] & 0xFF);



    dat = new byte[n];
    dat[0] = (byte) (((ny - eBaseYear) & 0x7F) | ((((nm) & 0x01) << 7)));
    dat[1] = (byte) (((nm >> 1) & 0x07) | (((nd) & 0x1F) << 3));
    dat[2] = (byte) (nh & 0xFF);
    for(int i=3;i<dat.length;i+=2){
      dat[i] = (byte) (LxUtil.randomInt() % 100);
      dat[i+1] = (byte) ((LxUtil.randomInt() % 100) - 30);
    }
    return setCmd(eCmdGetRecd, dat, 15);
  }

  private static Date mTestCurDate = new Date();
  /**
   * Address 0 restarts at midnight six months before now; other addresses continue from the static
   * mTestCurDate. Each generated record is 6 hours after the previous one.
   */
  public static byte[] testRecInFoExt(byte []dat){
    if(dat == null || dat.length < 2)
      return null;
    int aAddressL = dat[0] & 0xFF;
    int aAddressH = dat[1] & 0xFF;
    int nAddress = (aAddressH << 8) | aAddressL;
    int nly;
    int nlm;
    int nld;
    int nlh;
    Calendar calendar = Calendar.getInstance();
    if(aAddressL == 0 && aAddressH == 0){
      calendar.setTime(mTestCurDate = new Date());
      calendar.set(Calendar.MILLISECOND, 0);
      calendar.set(Calendar.SECOND, 0);
      calendar.set(Calendar.MINUTE, 0);
      calendar.set(Calendar.HOUR_OF_DAY, 0);
      calendar.add(Calendar.MONTH, -6);
    }else{
      calendar.setTime(mTestCurDate);
    }
    //最多4条记录，每条16字节，另加2字节地址
    dat = new byte[Math.min(4, ((eMaxRecAddr + 1) - Math.min(nAddress, eMaxRecAddr)) / 16) * 16 + 2];
    dat[0] = (byte) aAddressL;
    dat[1] = (byte) aAddressH;
    for(int i=2; i<dat.length; ){
      Date curDate = calendar.getTime();
      // Round-trips through yyyyMMddHH text to split the calendar time into year, month, day and
      // hour.
      long ymdh = Long.parseLong(eYmdhFmt.format(curDate));
      nly = (int) (ymdh / 1000000);
      nlm = (int) ((ymdh / 10000) % 100);
      nld = (int) ((ymdh / 100) % 100);
      nlh = (int) (ymdh % 100);
      calendar.add(Calendar.HOUR_OF_DAY, 6);
      // Saved after every record, so the next call with a nonzero address resumes where this one
      // stopped.
      mTestCurDate = calendar.getTime();

      dat[i + 0] = (byte) (((nly - eBaseYear) & 0x7F) | (((nlm & 0x01) << 7)));
      dat[i + 1] = (byte) (((nlm >> 1) & 0x07) | (((nld) & 0x1F) << 3));
      dat[i + 2] = (byte) (nlh & 0xFF);
      // Zeroed first so byte 3 ends up as the wrapped sum of the other 15 bytes, as onCmdPressExt
      // checks.
      dat[i + 3] = 0x00;

      for(int j=4; j<16; j+=2) {
        dat[i + j] = (byte) ((LxUtil.randomInt() % 100));
        dat[i + j + 1] = (byte) ((LxUtil.randomInt() % 100) - 30);
      }
      //第4字节为其余字节之和
      for(int j=0; j<16; j++) {
        if(j != 3) {
          dat[i + 3] += dat[i+j];
        }
      }
      i += 16;
    }
    return setCmd(eCmdGetRecd, dat, dat.length);
  }



}
