package unnamed;

public class LxLog extends LogUtil {}
