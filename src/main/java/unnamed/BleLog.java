package unnamed;

public class BleLog extends LogUtil {}
