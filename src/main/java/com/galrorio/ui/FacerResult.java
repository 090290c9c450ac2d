/*
 * Holds one detection result: the face list plus image size, id, session and URL text.
 */
package com.galrorio.ui;

import java.util.ArrayList;

public class FacerResult {

	public ArrayList<Faceres> face;
	public String img_height;
	public String img_id;
	public String img_width;
	public String session_id;
	public String url;

}
