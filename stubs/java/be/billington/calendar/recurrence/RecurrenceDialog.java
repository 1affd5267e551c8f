// Stand-in for be.billington.calendar.recurrence.RecurrenceDialog (no registry serves it): a dialog to pick a repeat rule
// (daily / weekly on chosen weekdays / monthly on the same day or the same nth weekday, every N, until an end date).
// It opens on the rule in argument "bundle_event_rrule" if given, and hands the RFC 5545 RRULE text and its model to the listener.
package be.billington.calendar.recurrence;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.text.format.Time;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

public class RecurrenceDialog extends DialogFragment {

	public interface OnRecurrenceSetListener {
		void onRecurrenceSet(String rrule, RecurrenceModel model);
	}

	/** freq 0 daily, 1 weekly, 2 monthly; weekly days and day-of-week values count from Sunday = 0; nth weekday 5 is the last. */
	public static class RecurrenceModel {
		public int freq;
		public int interval = 1;
		public boolean[] weeklyByDayOfWeek = new boolean[7];
		public int monthlyRepeat;
		public int monthlyByNthDayOfWeek;
		public int monthlyByDayOfWeek;
		public Time endDate;
		int monthlyByMonthDay;
	}

	private static final String[] DAYS = { "SU", "MO", "TU", "WE", "TH", "FR", "SA" };
	private static final String[] DAY_NAMES = { "日", "一", "二", "三", "四", "五", "六" };
	private static final String[] FREQS = { "DAILY", "WEEKLY", "MONTHLY" };
	private static final String[] UNITS = { "天", "周", "个月" };

	private OnRecurrenceSetListener listener;
	private RecurrenceModel model;

	public void setOnRecurrenceSetListener(OnRecurrenceSetListener listener) {
		this.listener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Context ctx = getActivity();
		String rrule = getArguments() == null ? null : getArguments().getString("bundle_event_rrule");
		model = parse(rrule);
		int pad = (int) (16 * ctx.getResources().getDisplayMetrics().density);

		LinearLayout root = new LinearLayout(ctx);
		root.setOrientation(LinearLayout.VERTICAL);
		root.setPadding(pad, pad, pad, pad);

		final Spinner freq = new Spinner(ctx);
		ArrayAdapter<String> freqAdapter = new ArrayAdapter<String>(ctx, android.R.layout.simple_spinner_item,
				new String[] { "按天重复", "按周重复", "按月重复" });
		freqAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		freq.setAdapter(freqAdapter);
		root.addView(freq);

		LinearLayout intervalRow = new LinearLayout(ctx);
		final TextView every = new TextView(ctx);
		every.setText("每");
		final EditText interval = new EditText(ctx);
		interval.setInputType(InputType.TYPE_CLASS_NUMBER);
		interval.setEms(3);
		interval.setText(String.valueOf(model.interval));
		final TextView unit = new TextView(ctx);
		intervalRow.addView(every);
		intervalRow.addView(interval);
		intervalRow.addView(unit);
		root.addView(intervalRow);

		final LinearLayout weekRow = new LinearLayout(ctx);
		final CheckBox[] days = new CheckBox[7];
		for (int i = 0; i < 7; i++) {
			days[i] = new CheckBox(ctx);
			days[i].setText(DAY_NAMES[i]);
			days[i].setChecked(model.weeklyByDayOfWeek[i]);
			weekRow.addView(days[i]);
		}
		root.addView(weekRow);

		final RadioGroup monthGroup = new RadioGroup(ctx);
		RadioButton sameDay = new RadioButton(ctx);
		sameDay.setId(View.generateViewId());
		sameDay.setText("每月" + model.monthlyByMonthDay + "号");
		RadioButton sameWeekday = new RadioButton(ctx);
		sameWeekday.setId(View.generateViewId());
		sameWeekday.setText("每月" + (model.monthlyByNthDayOfWeek == 5 ? "最后一" : "第" + model.monthlyByNthDayOfWeek)
				+ "个星期" + DAY_NAMES[model.monthlyByDayOfWeek]);
		monthGroup.addView(sameDay);
		monthGroup.addView(sameWeekday);
		monthGroup.check(model.monthlyRepeat == 1 ? sameWeekday.getId() : sameDay.getId());
		final int sameWeekdayId = sameWeekday.getId();
		root.addView(monthGroup);

		final TextView end = new TextView(ctx);
		end.setPadding(0, pad, 0, pad);
		end.setText("结束日期：" + model.endDate.format("%Y-%m-%d"));
		end.setOnClickListener(v -> new DatePickerDialog(ctx, (picker, year, month, day) -> {
			model.endDate.set(day, month, year);
			model.endDate.normalize(true);
			end.setText("结束日期：" + model.endDate.format("%Y-%m-%d"));
		}, model.endDate.year, model.endDate.month, model.endDate.monthDay).show());
		root.addView(end);

		freq.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				unit.setText(UNITS[position] + "重复");
				weekRow.setVisibility(position == 1 ? View.VISIBLE : View.GONE);
				monthGroup.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		freq.setSelection(model.freq);

		return new AlertDialog.Builder(ctx).setTitle("重复").setView(root).setNegativeButton("取消", null)
				.setPositiveButton("确定", (dialog, which) -> {
					model.freq = freq.getSelectedItemPosition();
					try {
						model.interval = Math.max(1, Integer.parseInt(interval.getText().toString().trim()));
					} catch (NumberFormatException e) {
						model.interval = 1;
					}
					boolean any = false;
					for (int i = 0; i < 7; i++) {
						model.weeklyByDayOfWeek[i] = days[i].isChecked();
						any |= days[i].isChecked();
					}
					if (model.freq == 1 && !any) {
						model.weeklyByDayOfWeek[today().weekDay] = true;
					}
					model.monthlyRepeat = monthGroup.getCheckedRadioButtonId() == sameWeekdayId ? 1 : 0;
					if (listener != null) {
						listener.onRecurrenceSet(format(model), model);
					}
				}).create();
	}

	private static Time today() {
		Time t = new Time();
		t.setToNow();
		return t;
	}

	static String format(RecurrenceModel m) {
		StringBuilder sb = new StringBuilder("FREQ=").append(FREQS[m.freq]).append(";INTERVAL=").append(m.interval);
		if (m.freq == 1) {
			StringBuilder byDay = new StringBuilder();
			for (int i = 0; i < 7; i++) {
				if (m.weeklyByDayOfWeek[i]) {
					byDay.append(byDay.length() > 0 ? "," : "").append(DAYS[i]);
				}
			}
			sb.append(";BYDAY=").append(byDay);
		} else if (m.freq == 2) {
			if (m.monthlyRepeat == 1) {
				sb.append(";BYDAY=").append(m.monthlyByNthDayOfWeek == 5 ? -1 : m.monthlyByNthDayOfWeek)
						.append(DAYS[m.monthlyByDayOfWeek]);
			} else {
				sb.append(";BYMONTHDAY=").append(m.monthlyByMonthDay);
			}
		}
		return sb.append(";UNTIL=").append(m.endDate.format("%Y%m%d")).toString();
	}

	static RecurrenceModel parse(String rrule) {
		RecurrenceModel m = new RecurrenceModel();
		Time today = today();
		m.monthlyByMonthDay = today.monthDay;
		m.monthlyByNthDayOfWeek = (today.monthDay - 1) / 7 + 1;
		m.monthlyByDayOfWeek = today.weekDay;
		m.endDate = today();
		m.endDate.month += 1;
		m.endDate.normalize(true);
		if (rrule == null) {
			return m;
		}
		for (String part : rrule.split(";")) {
			String[] kv = part.split("=", 2);
			if (kv.length != 2) {
				continue;
			}
			String v = kv[1].trim();
			try {
				switch (kv[0].trim().toUpperCase()) {
				case "FREQ":
					for (int i = 0; i < FREQS.length; i++) {
						if (FREQS[i].equalsIgnoreCase(v)) {
							m.freq = i;
						}
					}
					break;
				case "INTERVAL":
					m.interval = Integer.parseInt(v);
					break;
				case "BYMONTHDAY":
					m.monthlyRepeat = 0;
					m.monthlyByMonthDay = Integer.parseInt(v);
					break;
				case "BYDAY":
					for (String d : v.split(",")) {
						int day = indexOfDay(d.substring(d.length() - 2));
						if (day < 0) {
							continue;
						}
						if (d.length() > 2) {
							int nth = Integer.parseInt(d.substring(0, d.length() - 2));
							m.monthlyRepeat = 1;
							m.monthlyByNthDayOfWeek = nth < 0 ? 5 : nth;
							m.monthlyByDayOfWeek = day;
						} else {
							m.weeklyByDayOfWeek[day] = true;
						}
					}
					break;
				case "UNTIL":
					m.endDate.set(Integer.parseInt(v.substring(6, 8)), Integer.parseInt(v.substring(4, 6)) - 1,
							Integer.parseInt(v.substring(0, 4)));
					m.endDate.normalize(true);
					break;
				default:
					break;
				}
			} catch (RuntimeException e) {
				// a part that does not parse keeps its default
			}
		}
		return m;
	}

	private static int indexOfDay(String code) {
		for (int i = 0; i < DAYS.length; i++) {
			if (DAYS[i].equalsIgnoreCase(code)) {
				return i;
			}
		}
		return -1;
	}
}
