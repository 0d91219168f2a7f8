package unnamed;

public class PrefsUtil extends PrefUtil {}
