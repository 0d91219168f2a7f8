package unnamed;

public class LangUtil extends LocaleUtil {}
