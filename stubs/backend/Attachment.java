// Stand-in for the app's backend: an image a user uploaded (api/user/attach/add), served at its path.
package backend;

class Attachment {
	String id;
	String uid;
	String path;	// absolute URL
	byte[] data;
	long time;	// Unix seconds
}
