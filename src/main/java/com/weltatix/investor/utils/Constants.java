/*
 * Holds shared compile-time constants: service base addresses, path segments, content type
 * identifiers, field names for aircraft, info and infoExt records, key names, and one int. Nothing
 * here is computed. Because each value is a static final literal, Java inlines it into the code
 * that uses it, so changing a value requires recompiling that code.
 */
package com.weltatix.investor.utils;

public class Constants {

    /**
     * The plain base has no trailing slash, matching the leading slash of HANDSHAKE and the other
     * slash-prefixed values, while the image, pdf and share-pdf bases end in a slash so a file
     * name can be appended directly.
     */
    public final static String BASE_URL = "https://ws.airline-investor.example/investorapp-ws";
    public final static String BASE_IMAGE_URL = "https://ws.airline-investor.example/investorapp-ws/image/";
    public final static String BASE_PDF_URL = "https://ws.airline-investor.example/investorapp-ws/pdf/";
    public final static String BASE_SHARE_PDF = "https://ws.airline-investor.example/investorapp-ws/sharepdf/";

    /**
     * HANDSHAKE and REGISTER_DEVICE start with a slash; most values below do not, the exceptions
     * being USER_COMMENTS, TYPE_CURRENT_STOCK and TYPE_DESTINATION_COUNT.
     */
    public final static String HANDSHAKE = "/handshake";
    public final static String REGISTER_DEVICE = "/registerDevice";
    /**
     * Type identifiers are lowercase and hyphenated, and some names differ from their values; for
     * example, TYPE_FLEET holds "aircraft" (the same text as OBJ_AIRCRAFT) and
     * TYPE_FINANCIAL_REPORTS holds "financial-results", so match data by value.
     */
    public final static String TYPE_EVENT = "event";
    public final static String TYPE_SLIDER = "slider";
    public final static String TYPE_SHARE_INFORMATION = "share-information";
    public final static String TYPE_TRAFFIC_FIGURES = "traffic-figures";
    public final static String TYPE_FACT_SHEET = "fact-sheet";
    public final static String TYPE_QUARTERLY_RESULTS = "quarterly-results";
    public final static String TYPE_ANNUAL_REPORTS = "annual-reports";
    public final static String TYPE_ASSOCIATION_ARTICLE = "association-article";
    public final static String TYPE_CALENDAR = "calendar";
    public final static String TYPE_CONTACT_US = "contact-us";
    public final static String TYPE_COMMENTS = "comments";
    public final static String USER_COMMENTS = "/user-comments";
    public final static String TYPE_AGREEMENT = "user-agreement";
    public final static String TYPE_PRESS_ROOM = "press-room";
    public final static String TYPE_FINANCIAL_REPORTS = "financial-results";
    public final static String TYPE_PRESENTATIONS = "presentations";
    public final static String TYPE_CREDITOR_INFORMATION = "creditor-information";
    public final static String TYPE_CREDITOR_RELATIONS = "creditor-relations";
    public final static String TYPE_ANALYST_COVERAGE = "analyst-coverage";
    public final static String TYPE_COMMITTEES = "committees";
    public final static String TYPE_RISK_MANAGEMENT = "risk-management";
    public final static String TYPE_FINANCE_TEAM = "finance-team";
    public final static String TYPE_ANALYST_CONTACTS = "analyst-contacts";
    public final static String TYPE_CORPORATE_GOVERNANCE = "corporate-governance";
    public final static String TYPE_TRAFFIC = "traffic";
    public final static String TYPE_FLEET = "aircraft";
    public final static String TYPE_FLIGHT_NETWORK = "flight-network";
    public final static String TYPE_MANAGEMENT_TEAM = "management-team";
    public final static String TYPE_SUSTAINABILITY = "sustainability";
    public final static String TYPE_GROUP_COMPANIES = "group-companies";
    /**
     * This value is the single word "country", not a hyphenated form.
     */
    public final static String TYPE_FLIGHT_NETWORK_COUNTRY ="country";
    public final static String TYPE_STOCK_ID = "stock-id";
    public final static String TYPE_CURRENT_STOCK = "/current-stock";
    public final static String TYPE_DESTINATION_COUNT = "/destination-count";
    public final static String TYPE_BOARDS_ACTIVITY = "boards-activity";
    public final static String TYPE_RELATED_DOCUMENTS =  "related-documents";

    /**
     * Aircraft field names are in camelCase; AIRCRAFT_ID and AIRCRAFT_INDEX share their text with
     * INFO_ID and INFO_INDEX, so one string can match either kind of record.
     */
    public final static String AIRCRAFT_ID = "id";
    public final static String AIRCRAFT_NAME = "name";
    public final static String AIRCRAFT_INDEX = "index";
    public final static String AIRCRAFT_HEIGHT = "height";
    public final static String AIRCRAFT_LENGTH = "length";
    public final static String AIRCRAFT_MAX_CARGO_CAP = "maximumCargoCapacity";
    public final static String AIRCRAFT_MAX_ALTITUDE = "maximumAltitude";
    public final static String AIRCRAFT_MAX_TAKEOFF_WEIGHT = "maximumTakeOffWeight";
    public final static String AIRCRAFT_WINGSPAN = "wingspan";
    public final static String AIRCRAFT_SEATING_PLAN_URL = "seatingPlanImageUrl";
    public final static String AIRCRAFT_FLIGHT_IMAGE_URL = "flightImageUrl";
    public final static String AIRCRAFT_SEATING_CAPACITY = "seatingCapacity";
    public final static String AIRCRAFT_NUMBER = "numberOfAircrafts";

    public final static String LANG_CODE = "langCode";

    /**
     * Info record field names; data1 to data3 are generic slots whose meaning is not fixed here.
     */
    public final static String INFO_TITLE = "title";
    public final static String INFO_DESCRIPTION = "description";
    public final static String INFO_ID = "id";
    public final static String INFO_TYPE = "type";
    public final static String INFO_DATE = "date";
    public final static String INFO_URL = "url";
    public final static String INFO_DATA1 = "data1";
    public final static String INFO_DATA2 = "data2";
    public final static String INFO_DATA3 = "data3";
    public final static String INFO_FOLDER_NAME = "folderName";
    public final static String INFO_DIRECTORY = "directory";
    public final static String VERSION = "version";
    public final static String INFO_LAST_UPDATE_DATE = "lastUpdateDate";
    public final static String INFO_INDEX = "index";

    /**
     * The infoExt names reuse the info text for title, description, id, index, type, date, url and
     * data1 to data3, and add data4 through data21; INFO_EXT_INDEX writes static final in the
     * other order, which means the same in Java.
     */
    public final static String INFO_EXT_TITLE = "title";
    public final static String INFO_EXT_DESCRIPTION = "description";
    public final static String INFO_EXT_ID = "id";
    public static final String INFO_EXT_INDEX = "index";
    public final static String INFO_EXT_TYPE = "type";
    public final static String INFO_EXT_DATE = "date";
    public final static String INFO_EXT_URL = "url";
    public final static String INFO_EXT_DATA1 = "data1";
    public final static String INFO_EXT_DATA2 = "data2";
    public final static String INFO_EXT_DATA3 = "data3";
    public final static String INFO_EXT_DATA4 = "data4";
    public final static String INFO_EXT_DATA5 = "data5";
    public final static String INFO_EXT_DATA6 = "data6";
    public final static String INFO_EXT_DATA7 = "data7";
    public final static String INFO_EXT_DATA8 = "data8";
    public final static String INFO_EXT_DATA9 = "data9";
    public final static String INFO_EXT_DATA10 = "data10";
    public final static String INFO_EXT_DATA11 = "data11";
    public final static String INFO_EXT_DATA12 = "data12";
    public final static String INFO_EXT_DATA13 = "data13";
    public final static String INFO_EXT_DATA14 = "data14";
    public final static String INFO_EXT_DATA15 = "data15";
    public final static String INFO_EXT_DATA16 = "data16";
    public final static String INFO_EXT_DATA17 = "data17";
    public final static String INFO_EXT_DATA18 = "data18";
    public final static String INFO_EXT_DATA19 = "data19";
    public final static String INFO_EXT_DATA20 = "data20";
    public final static String INFO_EXT_DATA21 = "data21";

    public final static String INFO_EXT_LAST_UPDATE_DATE = "";
    public final static String INFO_EXT_LANG = "";

    /**
     * Holds the uppercase text "FALSE", so a case-sensitive equals matches only that exact
     * spelling.
     */
    public final static String SERVICE_ERROR = "FALSE";
    public final static String DEFAULT_PREFERENCE_VALUE = "default";

    public final static String OPEN_FRAGMENT = "openFragment";
    public final static String MESSAGE_CODE = "messageCode";

    /**
     * The key's text equals its own constant name.
     */
    public final static String GCM_TOKEN = "GCM_TOKEN";


    public static final String OBJ_INFO = "info";
    public static final String OBJ_INFO_EXT = "infoExt";
    public static final String OBJ_AIRCRAFT = "aircraft";

    /**
     * Includes the leading dot, so it is appended to a bare name.
     */
    public static final String PDF_EXTENSION = ".pdf";

    public static final String DOWNLOAD_SUCCESS = "downloadSuccess";
    /**
     * Begins with an underscore, so appending it to a key "x" gives "x_version".
     */
    public final static String VERSION_POSTFIX = "_version";
    /**
     * Held as the String "100", not an int, so comparisons need equals against text.
     */
    public final static String UPDATE_SUCCESS = "100";

    public final static String SLASH = "/";
    /**
     * This is the only int constant in the class.
     */
    public final static int MAX_SAVE_TRY = 5;

    /**
     * A single-character String; "#" is not a regular-expression metacharacter, so String.split
     * with it splits on the literal character.
     */
    public final static String OBJECT_PARSER = "#";



    /**
     * More type identifiers in the same lowercase hyphenated form; TYPE_PUBLIC_DISCLOSURE holds
     * the plural "public-disclosures" and TYPE_RATING_BONDS holds "ratings-bonds".
     */
    public final static String TYPE_COMMERCIAL_REGISTRY = "commercial-registry";
    public final static String TYPE_GENERAL_ASSEMBLY = "general-assembly";
    public final static String TYPE_ORGANIZATIONAL_CHART = "organizational-chart";
    public final static String TYPE_CONTACT = "contact";
    public final static String TYPE_BOARD_OF_DIRECTORS = "board-of-directors";
    public final static String TYPE_VISION_MISSION = "vision-mission";
    public final static String TYPE_INDEPENDENT_AUDITORS = "independent-auditors";
    public final static String TYPE_DIVIDEND_POLICY = "dividend-policy";
    public final static String TYPE_PUBLIC_DISCLOSURE = "public-disclosures";
    public final static String TYPE_REMUNERATION_POLICY = "remuneration-policy";
    public final static String TYPE_DISCLOSURE_POLICY = "disclosure-policy";
    public final static String TYPE_DONATION_POLICY = "donation-policy";
    public final static String TYPE_FINANCING = "financing";
    public final static String TYPE_RATING_BONDS = "ratings-bonds";
}
