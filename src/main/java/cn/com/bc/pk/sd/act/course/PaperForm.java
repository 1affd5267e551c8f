/*
 * Builds the question views of a paper inside a given container and reads the answers back as a
 * JSON string. show clears the container and two parallel lists, then for each question adds a
 * numbered title and an answer view, storing the question id and the view at the same index.
 * getAnswers walks both lists together, joining the tags of the checked options for choice
 * questions or taking the trimmed text otherwise. It returns null as soon as any question is
 * unanswered. The two lists must keep the same length and order, because index i in one belongs to
 * index i in the other.
 */
package cn.com.bc.pk.sd.act.course;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈表、考试卷的题目表单。题目 {id, title, type, options[{id, content}]}，
 * type 1 单选、2 多选、3 文字作答。作答结果为 [{"id":题目id,"answer":"选项id[,选项id]"或文字}]。
 */
class PaperForm {

	/**
	 * Any other type, 3 included, gets a text box.
	 */
	private static final int TYPE_SINGLE = 1;
	private static final int TYPE_MULTI = 2;

	private final Context context;
	private final LinearLayout container;
	/**
	 * Parallel to answerViews: both are filled together in show and read by the same index in
	 * getAnswers.
	 */
	private final List<String> ids = new ArrayList<String>();
	private final List<View> answerViews = new ArrayList<View>();

	PaperForm(Context context, LinearLayout container) {
		this.context = context;
		this.container = container;
	}

	void show(JSONArray questions) throws JSONException {
		container.removeAllViews();
		ids.clear();
		answerViews.clear();
		for (int i = 0; i < questions.length(); i++) {
			JSONObject q = questions.getJSONObject(i);
			TextView title = new TextView(context);
			// Numbering starts at 1, so the second question reads "2. " followed by its title.
			title.setText((i + 1) + ". " + q.getString("title"));
			title.setTextColor(Color.BLACK);
			title.setTextSize(16);
			title.setPadding(0, 24, 0, 8);
			container.addView(title);

			int type = q.getInt("type");
			JSONArray options = q.optJSONArray("options");
			View answer;
			if (type == TYPE_SINGLE || type == TYPE_MULTI) {
				// RadioGroup extends LinearLayout, so both kinds fit one variable and getAnswers
				// can cast either one; inside the RadioGroup only one button can be checked.
				LinearLayout group = type == TYPE_SINGLE ? new RadioGroup(context) : new LinearLayout(context);
				group.setOrientation(LinearLayout.VERTICAL);
				// With no options the group stays empty, so getAnswers always treats that question
				// as unanswered.
				for (int j = 0; options != null && j < options.length(); j++) {
					JSONObject option = options.getJSONObject(j);
					CompoundButton button = type == TYPE_SINGLE ? new RadioButton(context) : new CheckBox(context);
					button.setText(option.getString("content"));
					button.setTextColor(Color.DKGRAY);
					// The option id is stored as the tag, and getAnswers reads it back from there.
					button.setTag(option.getString("id"));
					group.addView(button);
				}
				answer = group;
			} else {
				EditText edit = new EditText(context);
				edit.setMinLines(2);
				answer = edit;
			}
			container.addView(answer);
			ids.add(q.getString("id"));
			answerViews.add(answer);
		}
	}

	/**
	 * 作答结果的 JSON 文本；有题未答时为 null
	 */
	String getAnswers() {
		JSONArray result = new JSONArray();
		try {
			for (int i = 0; i < ids.size(); i++) {
				View view = answerViews.get(i);
				String answer = "";
				if (view instanceof EditText) {
					answer = ((EditText) view).getText().toString().trim();
				} else {
					LinearLayout group = (LinearLayout) view;
					for (int j = 0; j < group.getChildCount(); j++) {
						CompoundButton button = (CompoundButton) group.getChildAt(j);
						if (button.isChecked()) {
							// Checked options tagged "5" and "7" give "5,7", in the order the
							// buttons appear.
							answer = "".equals(answer) ? (String) button.getTag() : answer + "," + button.getTag();
						}
					}
				}
				// A single blank question makes the whole result null, even when the others are
				// answered.
				if ("".equals(answer)) {
					return null;
				}
				JSONObject item = new JSONObject();
				item.put("id", ids.get(i));
				item.put("answer", answer);
				result.put(item);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return result.toString();
	}
}
