// Stand-in for the app's backend: the back office's in-trays (suggestions, uploaded pictures,
// merchant applications).
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class Desk {
	final List<String[]> feedback = new ArrayList<String[]>();	// {uid or "", content}
	final List<Attachment> attachments = new ArrayList<Attachment>();
	final List<Map<String, String>> applications = new ArrayList<Map<String, String>>();	// apply/add's fields + status ("0" under review)

	/** An uploaded picture, as attach/add answers it (content stays on the server). */
	static class Attachment {
		String id;
		String addtime;
		String uid;
		String path;
		String file_type;
	}

	/** The user's application under review, or null. */
	Map<String, String> pending(String uid) {
		for (Map<String, String> a : applications) {
			if (uid.equals(a.get("uid")) && "0".equals(a.get("status"))) {
				return a;
			}
		}
		return null;
	}

	/** Whether this attachment id is one the user uploaded. */
	boolean owns(String uid, String id) {
		for (Attachment a : attachments) {
			if (a.id.equals(id) && a.uid.equals(uid)) {
				return true;
			}
		}
		return false;
	}
}
