/*
 * Pulls ticket and status values out of XML response bodies with an XmlPullParser and returns them
 * as colon-joined strings. Each response-based method reads the whole entity into a string before
 * parsing, and all exceptions are caught and printed. On failure most methods return null, while
 * the USS path returns a fixed status string instead. parseCodeResponse and parseUssStatus only
 * wrap parseCodeAndUrl and parseLpsToken.
 */
package app.account.server;

import java.io.Reader;
import java.io.StringReader;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class TicketParser {

	public static String parseCodeResponse(HttpResponse response) {
		try {
			Reader reader = new StringReader(
					EntityUtils.toString(response.getEntity()));
			return parseCodeAndUrl(reader);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * "USS-0200" comes back only when reading the body throws; parseLpsToken catches its own
	 * failures and reports them as "USS-0x0200".
	 */
	public static String parseUssStatus(HttpResponse response){
		try{
			Reader reader = new StringReader(EntityUtils.toString(
					response.getEntity()));
			return parseLpsToken(reader);
		}catch(Exception e){
			e.printStackTrace();
		}
		return "USS-0200";
	}

	/**
	 * Returns "value:ttl:userid" from the first TicketInfo element, or null if that element lacks
	 * any of the three; later TicketInfo elements are never examined. For example Value abc, TTL
	 * 3600 and Userid 42 give "abc:3600:42".
	 */
	public static String parseTicketValue(HttpResponse response){
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput( new StringReader(
			           EntityUtils.toString(response.getEntity())));
			int eventType = xmlPullParser.getEventType();
			String tag = null;
			String value = null;
			String ttl = null;
			String userid = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case (XmlPullParser.START_TAG):
					if (xmlPullParser.getName().equalsIgnoreCase("TicketInfo")) {
						// The inner loop reads children up to the closing TicketInfo, and both
						// branches after it return, so the outer loop never resumes past this
						// element.
						while (true) {
							eventType = xmlPullParser.next();
							if (eventType == XmlPullParser.START_TAG) {
								if (xmlPullParser.getName().equalsIgnoreCase("Value")) {
									value = xmlPullParser.nextText();
								} else if (xmlPullParser.getName().equalsIgnoreCase("TTL")) {
									ttl = xmlPullParser.nextText();
								} else if (xmlPullParser.getName().equalsIgnoreCase("Userid")) {
									userid = xmlPullParser.nextText();
								}
							} else if (eventType == XmlPullParser.END_TAG
									&& xmlPullParser.getName().equalsIgnoreCase("TicketInfo")) {
								break;
							}
						}
						if (value != null && ttl != null && userid != null) {
							tag = value + ":" + ttl + ":" + userid;
							return tag;
						} else {
							return null;
						}
					}
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	 }

	/**
	 * Works like parseTicketValue but adds a fourth field: Username when present, else PrimaryName
	 * when present, else nothing. With only PrimaryName "p" the result is "abc:3600:42:p".
	 */
	public static String parseTicketWithName(HttpResponse response){
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput( new StringReader(
			           EntityUtils.toString(response.getEntity())));
			int eventType = xmlPullParser.getEventType();
			String tag = null;
			String value = null;
			String ttl = null;
			String userid = null;
			String username = null;
			String primaryname = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case (XmlPullParser.START_TAG):
					if (xmlPullParser.getName().equalsIgnoreCase("TicketInfo")) {
						while (true) {
							eventType = xmlPullParser.next();
							if (eventType == XmlPullParser.START_TAG) {
								if (xmlPullParser.getName().equalsIgnoreCase("Value")) {
									value = xmlPullParser.nextText();
								} else if (xmlPullParser.getName().equalsIgnoreCase("TTL")) {
									ttl = xmlPullParser.nextText();
								} else if (xmlPullParser.getName().equalsIgnoreCase("Userid")) {
									userid = xmlPullParser.nextText();
								} else if (xmlPullParser.getName().equalsIgnoreCase("Username")) {
									username = xmlPullParser.nextText();
								} else if (xmlPullParser.getName().equalsIgnoreCase("PrimaryName")) {
									primaryname = xmlPullParser.nextText();
								}
							} else if (eventType == XmlPullParser.END_TAG
									&& xmlPullParser.getName().equalsIgnoreCase("TicketInfo")) {
								break;
							}
						}
						if (value != null && ttl != null && userid != null) {
							if(username == null){
								tag = value + ":" + ttl + ":" + userid+(primaryname != null ? ":"+primaryname : "");
							}else{
								tag = value + ":" + ttl + ":" + userid+":"+(username);
							}
							return tag;
						} else {
							return null;
						}
					}
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	 }

	/**
	 * Returns the Code text with "#url" appended when a non-empty url element follows it, so Code
	 * 200 then url x gives "200#x". Null when parsing fails or neither element appears.
	 */
	public static String parseCodeAndUrl(Reader reader) {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(reader);
			int eventType = xmlPullParser.getEventType();
			String tag = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case (XmlPullParser.START_TAG):
					if (xmlPullParser.getName().equalsIgnoreCase("Code")) {
						tag = xmlPullParser.nextText();
					}else if (xmlPullParser.getName().equalsIgnoreCase("url")){
						String value = xmlPullParser.nextText();
						if(value!=null&&!"".equalsIgnoreCase(value)){
							// A later Code overwrites the combined value, so a url counts only if
							// it comes after the last Code.
							tag = tag +"#"+value ;
						}
					}
				}
				eventType = xmlPullParser.next();
			}
			return tag;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Scans every TicketInfo element. The last one named lpsst (any case) or lpsust sets the main
	 * "value:ttl" token, and the last lpstgt sets a second token appended after it. For example,
	 * lpsst v1/60 and lpstgt v2/120 give "v1:60:v2:120". Without a main token the result is
	 * "USS-0x0200", even if lpstgt was found.
	 */
	public static String parseLpsToken(Reader reader) {
		String tag = null;
		String dtag = null;
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser xmlPullParser = factory.newPullParser();
			xmlPullParser.setInput(reader);
			int eventType = xmlPullParser.getEventType();
			String dname = null;
			String dvalue = null;
			String dtll = null;
			while (eventType != XmlPullParser.END_DOCUMENT) {
				if (eventType == XmlPullParser.START_TAG
						&& xmlPullParser.getName().equalsIgnoreCase("TicketInfo")) {
					while (true) {
						eventType = xmlPullParser.next();
						if (eventType == XmlPullParser.START_TAG) {
							if (xmlPullParser.getName().equalsIgnoreCase("Name")) {
								dname = xmlPullParser.nextText();
							} else if (xmlPullParser.getName().equalsIgnoreCase("Value")) {
								dvalue = xmlPullParser.nextText();
							} else if (xmlPullParser.getName().equalsIgnoreCase("TTL")) {
								dtll = xmlPullParser.nextText();
							}
						} else if (eventType == XmlPullParser.END_TAG
								&& xmlPullParser.getName().equalsIgnoreCase("TicketInfo")) {
							break;
						}
					}
					// Name, Value and TTL are not reset between TicketInfo elements, so a field
					// missing from one is taken from the previous one.
					if (dname != null && dvalue != null && dtll != null) {
						if (dname.equalsIgnoreCase("lpsst")) {
							tag = dvalue + ":" + dtll;
						} else if (dname.equals("lpsust")) {
							tag = dvalue + ":" + dtll;
						} else if (dname.equals("lpstgt")) {
							dtag = dvalue + ":" + dtll;
						}
					}
				}
				eventType = xmlPullParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (tag == null) {
			tag ="USS-0x0200";
		} else if (dtag != null) {
			tag = tag + ":" + dtag;
		}

		return tag;

	}
}
