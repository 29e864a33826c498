/*
 * Menu screen with four entries. Three open ExamAcy with a "GN" extra of "exam", "myScore" or an
 * empty string to pick what it shows, and the fourth opens RulesAcy. No data is loaded here, so
 * processLogic is empty.
 */
package com.calvilix.express.acy_exam;

import android.content.Intent;
import android.view.View;

import com.calvilix.express.BaseActivity;
import com.calvilix.express.R;
import com.calvilix.express.acy_zhidu.RulesAcy;

/**
 * 考试分类 的界面
 */
public class ExamMenuAcy extends BaseActivity {
	private View test_Exam, basic_exam, company_exam, all_exam;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.fragment_exam_menu);
		setTitle("培训功能");
	}

	@Override
	protected void findViewById() {
		test_Exam = findViewById(R.id.test_Exam);
		basic_exam = findViewById(R.id.basic_exam);
		company_exam = findViewById(R.id.company_exam);
		all_exam = findViewById(R.id.all_exam);

	}

	@Override
	protected void setListener() {
		all_exam.setOnClickListener(this);
		test_Exam.setOnClickListener(this);
		company_exam.setOnClickListener(this);
		basic_exam.setOnClickListener(this);
	}

	@Override
	protected void onClickEvent(View v) {
		// Each case builds its own intent; ids not listed fall through to default and nothing
		// starts.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.test_Exam:
			// 考试
			intent = new Intent(this,ExamAcy.class);
			intent.putExtra("GN", "exam");
			startActivity(intent);
			break;
		case R.id.basic_exam:
			// 基本制度
			intent = new Intent(this,RulesAcy.class);
			startActivity(intent);
			break;
		case R.id.company_exam:
			// 我的分数
			intent = new Intent(this,ExamAcy.class);
			intent.putExtra("GN", "myScore");
			startActivity(intent);
			break;
		case R.id.all_exam:
			// 全部课程
			intent = new Intent(this,ExamAcy.class);
			// The empty "GN" value is passed as is.
			intent.putExtra("GN", "");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	protected void processLogic() {

	}
}
