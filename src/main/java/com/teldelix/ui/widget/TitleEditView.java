/*
 * Inflates a row with a title on the left and one input on the right, chosen from the XML
 * attributes: a spinner when spinner entries are given, else a radio group when radio entries are
 * given, else an edit text. The title text, color, size, hint, entries and spinner prompt are read
 * from the TitleEditView styleable by index. Listeners on the spinner and radio buttons keep the
 * chosen text in fields, which the getters return; the edit text is read directly. The spinner and
 * radio helpers assume their own mode was chosen.
 */
package com.teldelix.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.teldelix.R;

/****************************************

 * 自定义View， 左边是TextView所有自定义View的共有部分，
 * 
 * 右边为 EditText、Spinner 或 RadioButton组合 三者之一
 * 
 * radioEntries与spinnerEntries，和要显示的EditView不能同时存在。
 * 	若同时存在 则显示spinnerEntries，编辑文本去掉。
 */
public class TitleEditView extends LinearLayout {

	private TextView tv_title;
	private EditText et_content;
	private Spinner spinner_content;
	private RadioGroup radio_content;
	private String selectContent;
	private String radioContent;
	private CharSequence[] spinnerEntries;
	private CharSequence[] radioEntries;
	/**
	 * Input type applied to the edit text only when it is set up during construction.
	 */
	private int InputTypes = InputType.TYPE_CLASS_TEXT;

	public TitleEditView(Context context) {
		this(context, null);
	}

	public TitleEditView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleEditView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// Inflating with this as the root attaches the layout's views as children of this
		// LinearLayout.
		View view = LayoutInflater.from(context).inflate(R.layout.view_title_edit, this);
		initView(view, context, attrs);
	}

	private void initView(View view, final Context context, AttributeSet attrs) {
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		et_content = (EditText) view.findViewById(R.id.et_content);
		spinner_content = (Spinner) view.findViewById(R.id.spinner_content);
		radio_content = (RadioGroup) view.findViewById(R.id.radio_content);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TitleEditView);
		// Attribute indices: 0 title, 1 title color, 2 text size, 3 hint, 4 spinner entries, 5
		// radio entries, 6 spinner prompt.
		CharSequence title = typedArray.getText(0);
		spinnerEntries = typedArray.getTextArray(4);
		radioEntries = typedArray.getTextArray(5);
		CharSequence prompt = typedArray.getText(6);
		CharSequence Hint = typedArray.getText(3);
		int titleColor = typedArray.getColor(1,
				getResources().getColor(R.color.black));
		// When no size is set, 16sp is converted to pixels for this display, which is why the text
		// size is then applied in pixel units.
		float size = typedArray.getDimension(2, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics()));

		tv_title.setText(title);
		tv_title.setTextColor(titleColor);
		tv_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		// Spinner entries win over radio entries, and either wins over the edit text.
		if (spinnerEntries != null) {
			addSpinner(context, prompt);
		} else if(radioEntries!=null){
			addRadio(context);
		}else {
			addEdit(Hint, titleColor, size);
		}
		// The typed array is recycled only after every value has been read.
		typedArray.recycle();
	}

	private void addRadio(Context context) {
		et_content.setVisibility(View.GONE);
		spinner_content.setVisibility(View.GONE);
		radio_content.setVisibility(View.VISIBLE);
		for (int i = 0; i < radioEntries.length; i++) {
			RadioButton rdoButton = new RadioButton(context);
			rdoButton.setButtonDrawable(R.drawable.toggle_selector);// 替换原按钮
			rdoButton.setText(radioEntries[i]);
			// A width of 0 with weight 1 makes all radio buttons share the row width equally.
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(0,RadioGroup.LayoutParams.WRAP_CONTENT,1f);
			rdoButton.setLayoutParams(params);
			if (i == 0) {
				// The first entry starts checked, so radioContent is set as soon as the radio
				// group is built.
				radioContent = (String) radioEntries[i];
				rdoButton.setChecked(true);
			}else
				rdoButton.setChecked(false);
			// Button ids are the entry indices 0, 1, 2 and so on.
			rdoButton.setId(i);
			rdoButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// Only the newly checked button updates the value; the button being unchecked
					// in the group also fires but is ignored.
					if(isChecked)
						radioContent = buttonView.getText().toString().trim();
				}
			});
			radio_content.addView(rdoButton);
		}
	}

	private void addEdit(CharSequence Hint, int titleColor, float size) {
		if (TextUtils.isEmpty(Hint)) {
			et_content.setHint("");
		} else {
			et_content.setHint(Hint);
		}
		// The edit text reuses the title's color and size, so both sides match.
		et_content.setTextColor(titleColor);
		et_content.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		et_content.setInputType(InputTypes);
		et_content.setVisibility(View.VISIBLE);
		spinner_content.setVisibility(View.GONE);
	}

	private void addSpinner(Context context, CharSequence prompt) {
		et_content.setVisibility(View.GONE);
		radio_content.setVisibility(View.GONE);
		spinner_content.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(prompt)) {
			spinner_content.setPrompt(prompt);
		}
		ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(context,
				android.R.layout.simple_spinner_item, spinnerEntries);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner_content.setAdapter(adapter);
		spinner_content.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
				// selectContent stays null until the spinner reports a selection.
				selectContent = (String) spinnerEntries[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	public void setInputTypes(int InputTypes) {
		if (et_content != null) {
			// Applied straight to the edit text; the InputTypes field stays unchanged.
			et_content.setInputType(InputTypes);
		}
	}

	public int getInputTypes() {
		if (et_content != null)
			return et_content.getInputType();
		return 0;
	}

	public TextView getTextView() {
		return tv_title;
	}

	public EditText getEditText() {
		return et_content;
	}

	public void setText(String conetnt) {
		this.et_content.setText(conetnt);
	}

	public void setTextColor(int color) {
		this.et_content.setTextColor(color);
	}

	public String getText() {
		// Leading and trailing spaces are removed before returning.
		return et_content.getText().toString().trim();
	}

	public String getSelectContent() {
		return selectContent;
	}

	public void setSelectContent(String selectContent) {
		this.selectContent = selectContent;
		// Selects the last matching entry, or index 0 when none matches; the value passed in must
		// be non-null, and spinner entries must exist.
		int select = 0;
		for (int i = 0; i < spinnerEntries.length; i++) {
			if (this.selectContent.equals(spinnerEntries[i]))
				select = i;
		}
		spinner_content.setSelection(select);
	}
	public String getRadioContent(){
		return radioContent;
	}
	public int getRadioIndex(){
		// Returns the last index whose entry equals radioContent, or 0 when none matches.
		int index = 0;
		for (int i = 0; i < radioEntries.length; i++) {
			if (((String)radioEntries[i]).equals(radioContent))
				index = i;
		}
		return index;
	}
}
