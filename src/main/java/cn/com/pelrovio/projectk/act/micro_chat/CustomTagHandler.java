/*
 * Handles a custom "kk" tag for Html.fromHtml, matched case-insensitively, turning a JSON chat
 * record written inside the tag into display text. Opening tags do nothing. On each closing tag,
 * endGame finds the most recent brace-delimited text in the output, parses it into Chat_bean, and
 * replaces it in place with an emotion asset name or the record's text. startIndex and stopIndex
 * hold that range during one endGame call.
 */
package cn.com.pelrovio.projectk.act.micro_chat;

import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.View;

import cn.com.pelrovio.projectk.domain.Chat_bean;

import com.google.gson.Gson;

import org.xml.sax.XMLReader;

public class CustomTagHandler implements Html.TagHandler{   
    private int startIndex = 0;
    private int stopIndex = 0;

	@Override
	public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
		
		if (tag.toLowerCase().equals("kk")) {
			if (opening) {
				startGame(tag, output, xmlReader);
			} else {
				endGame(tag, output, xmlReader);
			}
		}

	}
	
	public void startGame(String tag, Editable output, XMLReader xmlReader) {

	}
	
	public void endGame(String tag, Editable output, XMLReader xmlReader) {
		// lastIndexOf picks the brace pair appended most recently, which is this tag's body; the
		// +1 makes the substring include the closing brace.
		startIndex = output.toString().lastIndexOf("{");   
		stopIndex = output.toString().lastIndexOf("}") + 1;   
		Gson gson = new Gson();
		try {
			String json = output.toString().substring(startIndex,stopIndex);
			Chat_bean chat_bean = gson.fromJson(json, Chat_bean.class);
			if(chat_bean.getType() == 4){
				if(chat_bean.getIdentifier() != null && ! chat_bean.getIdentifier().equals("")){
					String urlString = chat_bean.getIdentifier();
					if(urlString.contains("qq")){
						// QQ emotion files are numbered from 1; drop the leading zeros and shift to a zero-based "b" id
						String assetsString = urlString.substring(urlString.lastIndexOf("/") + 1, urlString.lastIndexOf("."));
						// Example: a file named 010 matches only the single-zero branch and
						// becomes 10, which gives 9 and then b9; 005 takes the double-zero branch,
						// giving 5, then 4, then b4.
						if(assetsString.startsWith("00")){
							assetsString = assetsString.replaceFirst("00", "");
						}else if(assetsString.startsWith("0")){
							assetsString = assetsString.replaceFirst("0", "");
						}
						int qq_emotion_id = Integer.valueOf(assetsString);
						qq_emotion_id = qq_emotion_id - 1;
						assetsString = qq_emotion_id +"";
						assetsString = "b"+assetsString;
						output.replace(startIndex, stopIndex,assetsString);   
					}else{
						String assetsString = urlString.substring(urlString.lastIndexOf("/") + 1, urlString.lastIndexOf("."));
						output.replace(startIndex, stopIndex,assetsString);   
					}

				}
			}else {
				// For type 2, the text minus its first character, trimmed, becomes the key in
				// Micro_chatAct.USER_IDS for the identifier, so "@ name" is stored under "name".
				if(chat_bean.getType() ==2){
					Micro_chatAct.USER_IDS.put(chat_bean.getText().substring(1).trim(),
                							chat_bean.getIdentifier());
					output.replace(startIndex, stopIndex,chat_bean.getText());
				} else {
					output.replace(startIndex, stopIndex,chat_bean.getText());   
				}
				GameSpan httpSpan = new GameSpan(chat_bean);   
				// The span starts at startIndex and runs for the text length, so it covers exactly
				// the text just put in place of the JSON.
				output.setSpan(httpSpan, startIndex, startIndex+chat_bean.getText().length(),     
				        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private class GameSpan extends ClickableSpan implements View.OnClickListener {
		
		Chat_bean chat;
		
		GameSpan(Chat_bean c) {
			chat = c;
		}

		@Override
		public void onClick(View arg0) {
			System.out.println(chat.getText());
		}

	}
	   
}
