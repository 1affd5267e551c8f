/*
 * Holds one member's profile as a flat, mutable set of fields, with plain getters and setters and
 * two small nested holders for custom fields and file attachments. Besides raw access, several
 * methods turn groups of fields into lists of "label&&&value" strings, one string per line of a
 * card section, in a fixed order. Two of those methods take an isRead flag and, when it is false,
 * put the placeholder prompt "输入密码查看" (enter password to view) in place of identity-card and
 * wage-related values. The bean never decides isRead itself, so the caller owns that choice. The
 * bean stores whatever it is given and runs no validation.
 */
package cn.com.pelrovio.projectk.act.person.personelmanager;

import java.util.ArrayList;
import java.util.List;

public class PersonCardBean {

	/**
	 * Until a setter runs, every int and long field is 0 and every String or List field is null.
	 * The formatting methods concatenate fields straight into strings, so an unset String shows up
	 * as the literal text "null" in the output rather than being skipped.
	 */
	int member_id; // 用户ID
	String name_initial; // 姓名首字母
	String name_quanpin; // 姓名全拼
	String member_name; // 成员名称
	String member_name_en; // 英文名称
	int company_id; // 公司ID
	String account; // 登录账号
	int position_id; // 职位ID
	int department_id; // 部门ID
	/**
	 * Unlike member_id, the leader ID is kept as a String. Comparing it with a member's int ID
	 * needs an explicit conversion, and the two may not match on format.
	 */
	String superior_id; // 直属领导ID
	String department_name; // 部门名称
	String position_name; // 职位名称
	String superior_name; // 直属领导名称
	String work_number; // 工号
	/**
	 * Several attributes come as a numeric code plus a *_name text, here hire_from_type and
	 * hire_from_type_name. The formatting methods below read only the *_name texts, so setting
	 * just the code leaves the card showing "null" for that row.
	 */
	int hire_from_type; // 招聘来源类型
	String hire_from_type_name; // 招聘来源类型名称
	int wage_type; // 工资类别
	String wage_type_name; // 工资类别名称
	/**
	 * Many dates exist twice: as a String (*_date) and as a long (*_time), for example join_date
	 * here and join_time further down. No code links the two, so a setter updates only its own
	 * field and the pair can disagree. The card methods read only the String forms.
	 */
	String join_date; // 入职时间
	String leave_date; // 离职时间
	String become_regular_date; // 转正时间
	/**
	 * This is the numeric companion of become_regular_date. getPositionInfo shows only the String,
	 * so this value matters only to callers that read it directly.
	 */
	long become_regular_time; // 转正时间（时间戳）
	String job_grade; // 岗位级别
	int job_status; // 员工状态
	String job_status_name; // 员工状态名称
	String job_title; // 职称
	/**
	 * This value, together with wage, wage_bank_account, wage_bank and house_fund_account, is
	 * replaced by the placeholder in getRecruitmentInfo whenever isRead is false.
	 */
	String wage_trial; // 试用期工资
	String wage; // 正式底薪
	String wage_bank_account; // 工资银行卡账号
	String wage_bank; // 开户行
	String house_fund_account; // 住房公积金账号
	String career_planning; // 未来职业规划
	String leave_way; // 离职方式
	String leave_reason; // 离职原因
	String learning_profession; // 所学专业
	/**
	 * Both sex and sexual are plain ints with independent setters, and neither is read by the
	 * formatting methods. The card shows sex_name instead.
	 */
	int sex; // 性别
	int sexual; // 性别
	String sex_name; // 性别名称
	int politics_status; // 政治面貌
	String politics_status_name; // 政治面貌名称
	int nation; // 民族
	String nation_name; // 民族名称
	String native_place; // 籍贯
	/**
	 * getRecordInfo outputs this number only when isRead is true. Otherwise the placeholder text
	 * appears in its place.
	 */
	String cid_number; // 身份证号
	int census_register_type; // 户口类型
	int marriage; // 是否已婚
	String marital_status_name; // 婚姻状态名称
	int marital_status; // 婚姻状态
	String birthday; // 生日
	String age; // 年龄
	int is_birthday; // 是否为寿星
	String constellation; // 星座
	int blood_type; // 血型
	int education; // 教育程度
	String education_name; // 教育程度名称
	int academic_degree; // 学位
	String academic_degree_name; // 学位名称
	String graduation_school; // 毕业学校
	String mobile; // 手机
	String phone; // 办公座机
	String mobile_spare; // 备用手机
	String qq; // QQ
	String email; // 邮件
	String homepage_url; // 个人主页网址
	String work_address; // 工作地址
	String home_tel; // 家庭电话
	String home_address; // 家庭地址
	String weixin; // 微信
	String weibo; // 微博
	String contact; // 紧急联系人
	/**
	 * No method here reads this field. It moves only through its own getter and setter.
	 */
	int calendar_tip;
	/**
	 * This list may be null. getExtra_field_infos checks for null and for an empty list before
	 * iterating, and returns an empty list in both cases.
	 */
	List<Extra_field_info> extra_field_info; // 自定义字段
	String password; // 密码
	int role; // 角色
	/**
	 * No code here compares anything against this value. Masking in the card methods depends only
	 * on the isRead argument, which the caller decides.
	 */
	String profile_view_password; // 隐藏条目的查看密码
	String avatar; // 成员头像
	String nickname; // 昵称
	int status; // 账号状态
	String status_name; // 账号状态名称
	String details;
	int score;
	String remark;
	String hobby; // 爱好特长
	/**
	 * This list may be null or empty. getMemberFiles turns each entry into one "size&&&url" string
	 * and returns an empty list in either of those cases.
	 */
	List<MemberFiles> member_file; // 资料附件
	long join_time; // 入职时间
	long leave_time; // 离职时间
	long last_login_time; // 最后登录时间
	String last_login_date; // 最后登录时间
	String certificate; // 资格证书
	String compact_start_date; // 合同开始时间
	long compact_start_time; // 合同开始时间
	String compact_end_date; // 合同到期时间
	long compact_end_time; // 合同到期时间
	String graduation_date; // 毕业时间
	long graduation_time; // 毕业时间
	String last_update_date; // 最后修改时间
	long last_update_time; // 最后修改时间
	String delete_date;
	long delete_time;
	String urgency_name; // 紧急联系人名称
	String urgency_name2;
	int province_id; // 省份ID
	int city_id; // 城市ID
	String province_name; // 省份名称
	String city_name; // 城市名称
	int hire_type; // 用工方式
	String hire_type_name; // 用工方式名称
	/**
	 * Both working-age values are Strings stored as given, not computed from working_start_day or
	 * join_date. getPositionInfo shows this one under 工龄 and this_company_working_age under 司龄.
	 */
	String working_age; // 工龄
	String working_start_day; // 开始工作时间
	String census_register_type_name; // 户口类型名称
	String census_register_address; // 户口地址
	String residence_permit_type_name; // 本地居住证
	String this_company_working_age; // 在本公司工龄
	String relation; // 与紧急联系人关系
	String relation2; // 与紧急联系人关系
	String background_images; // 背景图
	int is_director; // 是否是部门主管
	String contact2; // 紧急联系人2
	String exp;

	/**
	 * An inner (non-static) class with package access, so creating an instance needs an enclosing
	 * PersonCardBean, as in bean.new Extra_field_info(). Its two Strings become "name&&&value" in
	 * getExtra_field_infos.
	 */
	class Extra_field_info {
		String field_name;
		String field_value;

		public String getField_name() {
			return field_name;
		}

		public String getField_value() {
			return field_value;
		}

		public void setField_name(String field_name) {
			this.field_name = field_name;
		}

		public void setField_value(String field_value) {
			this.field_value = field_value;
		}
	}

	/**
	 * This is public but still an inner (non-static) class, so construction requires an enclosing
	 * bean instance. file_size is a String and is passed through as given, with no unit
	 * conversion.
	 */
	public class MemberFiles {
		String file_size;
		String file_url;

		public String getFile_size() {
			return file_size;
		}

		public String getFile_url() {
			return file_url;
		}

		public void setFile_size(String file_size) {
			this.file_size = file_size;
		}

		public void setFile_url(String file_url) {
			this.file_url = file_url;
		}

	}

	/**
	 * Getters return the stored field directly. For the two List fields that means the caller
	 * receives the same list object, so changes made to it show up in the bean.
	 */
	public int getMember_id() {
		return member_id;
	}

	public String getName_initial() {
		return name_initial;
	}

	public String getName_quanpin() {
		return name_quanpin;
	}

	public String getMember_name() {
		return member_name;
	}

	public String getMember_name_en() {
		return member_name_en;
	}

	public int getCompany_id() {
		return company_id;
	}

	public String getAccount() {
		return account;
	}

	public int getPosition_id() {
		return position_id;
	}

	public int getDepartment_id() {
		return department_id;
	}

	public String getSuperior_id() {
		return superior_id;
	}

	public String getDepartment_name() {
		return department_name;
	}

	public String getPosition_name() {
		return position_name;
	}

	public String getSuperior_name() {
		return superior_name;
	}

	public String getWork_number() {
		return work_number;
	}

	public int getHire_from_type() {
		return hire_from_type;
	}

	public String getHire_from_type_name() {
		return hire_from_type_name;
	}

	public int getWage_type() {
		return wage_type;
	}

	public String getWage_type_name() {
		return wage_type_name;
	}

	public String getJoin_date() {
		return join_date;
	}

	public String getLeave_date() {
		return leave_date;
	}

	public String getBecome_regular_date() {
		return become_regular_date;
	}

	public long getBecome_regular_time() {
		return become_regular_time;
	}

	public String getJob_grade() {
		return job_grade;
	}

	public int getJob_status() {
		return job_status;
	}

	public String getJob_status_name() {
		return job_status_name;
	}

	public String getJob_title() {
		return job_title;
	}

	public String getWage_trial() {
		return wage_trial;
	}

	public String getWage() {
		return wage;
	}

	public String getWage_bank_account() {
		return wage_bank_account;
	}

	public String getWage_bank() {
		return wage_bank;
	}

	public String getHouse_fund_account() {
		return house_fund_account;
	}

	public String getCareer_planning() {
		return career_planning;
	}

	public String getLeave_way() {
		return leave_way;
	}

	public String getLeave_reason() {
		return leave_reason;
	}

	public String getLearning_profession() {
		return learning_profession;
	}

	public int getSex() {
		return sex;
	}

	public int getSexual() {
		return sexual;
	}

	public String getSex_name() {
		return sex_name;
	}

	public int getPolitics_status() {
		return politics_status;
	}

	public String getPolitics_status_name() {
		return politics_status_name;
	}

	public int getNation() {
		return nation;
	}

	public String getNation_name() {
		return nation_name;
	}

	public String getNative_place() {
		return native_place;
	}

	public String getCid_number() {
		return cid_number;
	}

	public int getCensus_register_type() {
		return census_register_type;
	}

	public String getCensus_register_type_name() {
		return census_register_type_name;
	}

	public int getMarriage() {
		return marriage;
	}

	public String getMarital_status_name() {
		return marital_status_name;
	}

	public int getMarital_status() {
		return marital_status;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getAge() {
		return age;
	}

	public int getIs_birthday() {
		return is_birthday;
	}

	public String getConstellation() {
		return constellation;
	}

	public int getBlood_type() {
		return blood_type;
	}

	public int getEducation() {
		return education;
	}

	public String getEducation_name() {
		return education_name;
	}

	public int getAcademic_degree() {
		return academic_degree;
	}

	public String getAcademic_degree_name() {
		return academic_degree_name;
	}

	public String getGraduation_school() {
		return graduation_school;
	}

	public String getMobile() {
		return mobile;
	}

	public String getPhone() {
		return phone;
	}

	public String getMobile_spare() {
		return mobile_spare;
	}

	public String getQq() {
		return qq;
	}

	public String getEmail() {
		return email;
	}

	public String getHomepage_url() {
		return homepage_url;
	}

	public String getWork_address() {
		return work_address;
	}

	public String getHome_tel() {
		return home_tel;
	}

	public String getHome_address() {
		return home_address;
	}

	public String getWeixin() {
		return weixin;
	}

	public String getWeibo() {
		return weibo;
	}

	public String getContact() {
		return contact;
	}

	public int getCalendar_tip() {
		return calendar_tip;
	}

	/**
	 * Returns the raw list, or null if it was never set. getExtra_field_infos gives the formatted
	 * String view of the same data instead.
	 */
	public List<Extra_field_info> getExtra_field_info() {
		return extra_field_info;
	}

	public String getPassword() {
		return password;
	}

	public int getRole() {
		return role;
	}

	public String getProfile_view_password() {
		return profile_view_password;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getNickname() {
		return nickname;
	}

	public int getStatus() {
		return status;
	}

	public String getStatus_name() {
		return status_name;
	}

	public String getDetails() {
		return details;
	}

	public int getScore() {
		return score;
	}

	public String getRemark() {
		return remark;
	}

	public String getHobby() {
		return hobby;
	}

	/**
	 * Returns the raw attachment list, or null. For formatted "size&&&url" strings, use
	 * getMemberFiles.
	 */
	public List<MemberFiles> getMember_file() {
		return member_file;
	}

	public long getJoin_time() {
		return join_time;
	}

	public long getLeave_time() {
		return leave_time;
	}

	public long getLast_login_time() {
		return last_login_time;
	}

	public String getLast_login_date() {
		return last_login_date;
	}

	public String getCertificate() {
		return certificate;
	}

	public long getCompact_start_time() {
		return compact_start_time;
	}

	public long getCompact_end_time() {
		return compact_end_time;
	}

	public String getGraduation_date() {
		return graduation_date;
	}

	public long getGraduation_time() {
		return graduation_time;
	}

	public String getLast_update_date() {
		return last_update_date;
	}

	public long getLast_update_time() {
		return last_update_time;
	}

	public String getDelete_date() {
		return delete_date;
	}

	public long getDelete_time() {
		return delete_time;
	}

	public String getUrgency_name() {
		return urgency_name;
	}

	public String getUrgency_name2() {
		return urgency_name2;
	}

	public int getProvince_id() {
		return province_id;
	}

	public int getCity_id() {
		return city_id;
	}

	public String getProvince_name() {
		return province_name;
	}

	public String getCity_name() {
		return city_name;
	}

	public int getHire_type() {
		return hire_type;
	}

	public String getHire_type_name() {
		return hire_type_name;
	}

	public String getCensus_register_address() {
		return census_register_address;
	}

	public String getResidence_permit_type_name() {
		return residence_permit_type_name;
	}

	public String getThis_company_working_age() {
		return this_company_working_age;
	}

	public String getCompact_start_date() {
		return compact_start_date;
	}

	public String getCompact_end_date() {
		return compact_end_date;
	}

	public String getRelation() {
		return relation;
	}

	public String getRelation2() {
		return relation2;
	}

	public String getBackground_images() {
		return background_images;
	}

	public String getWorking_age() {
		return working_age;
	}

	public String getWorking_start_day() {
		return working_start_day;
	}

	public int getIs_director() {
		return is_director;
	}

	public String getContact2() {
		return contact2;
	}

	public String getExp() {
		return exp;
	}

	/**
	 * Setters assign as given, with no validation or range checks. No paired or derived field,
	 * such as the matching *_time or *_name, is updated with them.
	 */
	public void setMember_id(int member_id) {
		this.member_id = member_id;
	}

	public void setName_initial(String name_initial) {
		this.name_initial = name_initial;
	}

	public void setName_quanpin(String name_quanpin) {
		this.name_quanpin = name_quanpin;
	}

	public void setMember_name(String member_name) {
		this.member_name = member_name;
	}

	public void setMember_name_en(String member_name_en) {
		this.member_name_en = member_name_en;
	}

	public void setCompany_id(int company_id) {
		this.company_id = company_id;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setPosition_id(int position_id) {
		this.position_id = position_id;
	}

	public void setDepartment_id(int department_id) {
		this.department_id = department_id;
	}

	public void setSuperior_id(String superior_id) {
		this.superior_id = superior_id;
	}

	public void setDepartment_name(String department_name) {
		this.department_name = department_name;
	}

	public void setPosition_name(String position_name) {
		this.position_name = position_name;
	}

	public void setSuperior_name(String superior_name) {
		this.superior_name = superior_name;
	}

	public void setWork_number(String work_number) {
		this.work_number = work_number;
	}

	public void setHire_from_type(int hire_from_type) {
		this.hire_from_type = hire_from_type;
	}

	public void setHire_from_type_name(String hire_from_type_name) {
		this.hire_from_type_name = hire_from_type_name;
	}

	public void setWage_type(int wage_type) {
		this.wage_type = wage_type;
	}

	public void setWage_type_name(String wage_type_name) {
		this.wage_type_name = wage_type_name;
	}

	public void setJoin_date(String join_date) {
		this.join_date = join_date;
	}

	public void setLeave_date(String leave_date) {
		this.leave_date = leave_date;
	}

	public void setBecome_regular_date(String become_regular_date) {
		this.become_regular_date = become_regular_date;
	}

	public void setBecome_regular_time(long become_regular_time) {
		this.become_regular_time = become_regular_time;
	}

	public void setJob_grade(String job_grade) {
		this.job_grade = job_grade;
	}

	public void setJob_status(int job_status) {
		this.job_status = job_status;
	}

	public void setJob_status_name(String job_status_name) {
		this.job_status_name = job_status_name;
	}

	public void setJob_title(String job_title) {
		this.job_title = job_title;
	}

	public void setWage_trial(String wage_trial) {
		this.wage_trial = wage_trial;
	}

	public void setWage(String wage) {
		this.wage = wage;
	}

	public void setWage_bank_account(String wage_bank_account) {
		this.wage_bank_account = wage_bank_account;
	}

	public void setWage_bank(String wage_bank) {
		this.wage_bank = wage_bank;
	}

	public void setHouse_fund_account(String house_fund_account) {
		this.house_fund_account = house_fund_account;
	}

	public void setCareer_planning(String career_planning) {
		this.career_planning = career_planning;
	}

	public void setLeave_way(String leave_way) {
		this.leave_way = leave_way;
	}

	public void setLeave_reason(String leave_reason) {
		this.leave_reason = leave_reason;
	}

	public void setLearning_profession(String learning_profession) {
		this.learning_profession = learning_profession;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public void setSexual(int sexual) {
		this.sexual = sexual;
	}

	public void setSex_name(String sex_name) {
		this.sex_name = sex_name;
	}

	public void setPolitics_status(int politics_status) {
		this.politics_status = politics_status;
	}

	public void setPolitics_status_name(String politics_status_name) {
		this.politics_status_name = politics_status_name;
	}

	public void setNation(int nation) {
		this.nation = nation;
	}

	public void setNation_name(String nation_name) {
		this.nation_name = nation_name;
	}

	public void setNative_place(String native_place) {
		this.native_place = native_place;
	}

	public void setCid_number(String cid_number) {
		this.cid_number = cid_number;
	}

	public void setCensus_register_type(int census_register_type) {
		this.census_register_type = census_register_type;
	}

	public void setCensus_register_type_name(String census_register_type_name) {
		this.census_register_type_name = census_register_type_name;
	}

	public void setMarriage(int marriage) {
		this.marriage = marriage;
	}

	public void setMarital_status_name(String marital_status_name) {
		this.marital_status_name = marital_status_name;
	}

	public void setMarital_status(int marital_status) {
		this.marital_status = marital_status;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public void setIs_birthday(int is_birthday) {
		this.is_birthday = is_birthday;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public void setBlood_type(int blood_type) {
		this.blood_type = blood_type;
	}

	public void setEducation(int education) {
		this.education = education;
	}

	public void setEducation_name(String education_name) {
		this.education_name = education_name;
	}

	public void setAcademic_degree(int academic_degree) {
		this.academic_degree = academic_degree;
	}

	public void setAcademic_degree_name(String academic_degree_name) {
		this.academic_degree_name = academic_degree_name;
	}

	public void setGraduation_school(String graduation_school) {
		this.graduation_school = graduation_school;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setMobile_spare(String mobile_spare) {
		this.mobile_spare = mobile_spare;
	}

	public void setQq(String qq) {
		this.qq = qq;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setHomepage_url(String homepage_url) {
		this.homepage_url = homepage_url;
	}

	public void setWork_address(String work_address) {
		this.work_address = work_address;
	}

	public void setHome_tel(String home_tel) {
		this.home_tel = home_tel;
	}

	public void setHome_address(String home_address) {
		this.home_address = home_address;
	}

	public void setWeixin(String weixin) {
		this.weixin = weixin;
	}

	public void setWeibo(String weibo) {
		this.weibo = weibo;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setCalendar_tip(int calendar_tip) {
		this.calendar_tip = calendar_tip;
	}

	/**
	 * Stores the caller's list reference without copying it, so later changes made through that
	 * reference affect what getExtra_field_infos outputs.
	 */
	public void setExtra_field_info(List<Extra_field_info> extra_field_info) {
		this.extra_field_info = extra_field_info;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setRole(int role) {
		this.role = role;
	}

	public void setProfile_view_password(String profile_view_password) {
		this.profile_view_password = profile_view_password;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setStatus_name(String status_name) {
		this.status_name = status_name;
	}

	public void setDetails(String details) {
		this.details = details;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setHobby(String hobby) {
		this.hobby = hobby;
	}

	/**
	 * Keeps the caller's list by reference. A null argument is allowed, and getMemberFiles then
	 * returns an empty list.
	 */
	public void setMember_file(List<MemberFiles> member_file) {
		this.member_file = member_file;
	}

	public void setJoin_time(long join_time) {
		this.join_time = join_time;
	}

	public void setLeave_time(long leave_time) {
		this.leave_time = leave_time;
	}

	public void setLast_login_time(long last_login_time) {
		this.last_login_time = last_login_time;
	}

	public void setLast_login_date(String last_login_date) {
		this.last_login_date = last_login_date;
	}

	public void setCertificate(String certificate) {
		this.certificate = certificate;
	}

	public void setCompact_start_time(long compact_start_time) {
		this.compact_start_time = compact_start_time;
	}

	public void setCompact_end_time(long compact_end_time) {
		this.compact_end_time = compact_end_time;
	}

	public void setGraduation_date(String graduation_date) {
		this.graduation_date = graduation_date;
	}

	public void setGraduation_time(long graduation_time) {
		this.graduation_time = graduation_time;
	}

	public void setLast_update_date(String last_update_date) {
		this.last_update_date = last_update_date;
	}

	public void setLast_update_time(long last_update_time) {
		this.last_update_time = last_update_time;
	}

	public void setDelete_date(String delete_date) {
		this.delete_date = delete_date;
	}

	public void setDelete_time(long delete_time) {
		this.delete_time = delete_time;
	}

	public void setUrgency_name(String urgency_name) {
		this.urgency_name = urgency_name;
	}

	public void setUrgency_name2(String urgency_name2) {
		this.urgency_name2 = urgency_name2;
	}

	public void setProvince_id(int province_id) {
		this.province_id = province_id;
	}

	public void setCity_id(int city_id) {
		this.city_id = city_id;
	}

	public void setProvince_name(String province_name) {
		this.province_name = province_name;
	}

	public void setCity_name(String city_name) {
		this.city_name = city_name;
	}

	public void setHire_type(int hire_type) {
		this.hire_type = hire_type;
	}

	public void setHire_type_name(String hire_type_name) {
		this.hire_type_name = hire_type_name;
	}

	public void setCensus_register_address(String census_register_address) {
		this.census_register_address = census_register_address;
	}

	public void setResidence_permit_type_name(String residence_permit_type_name) {
		this.residence_permit_type_name = residence_permit_type_name;
	}

	public void setThis_company_working_age(String this_company_working_age) {
		this.this_company_working_age = this_company_working_age;
	}

	public void setCompact_start_date(String compact_start_date) {
		this.compact_start_date = compact_start_date;
	}

	public void setCompact_end_date(String compact_end_date) {
		this.compact_end_date = compact_end_date;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public void setRelation2(String relation2) {
		this.relation2 = relation2;
	}

	public void setBackground_images(String background_images) {
		this.background_images = background_images;
	}

	public void setWorking_age(String working_age) {
		this.working_age = working_age;
	}

	public void setWorking_start_day(String working_start_day) {
		this.working_start_day = working_start_day;
	}

	public void setIs_director(int is_director) {
		this.is_director = is_director;
	}

	public void setContact2(String contact2) {
		this.contact2 = contact2;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	/**
	 * Builds the personal-record section as eight "label&&&value" strings in a fixed order: sex,
	 * politics, ethnicity, native place, ID number, household type, marriage, birthday. A new
	 * ArrayList is built on each call, so callers may modify the result freely.
	 */
	public List<String> getRecordInfo(boolean isRead) {
		List<String> params = new ArrayList<String>();
		params.add("性别&&&" + sex_name);
		params.add("政治面貌&&&" + politics_status_name);
		params.add("民族&&&" + nation_name);
		params.add("籍贯&&&" + native_place);
		// With isRead false and cid_number set to "abc", this row becomes "身份证号&&&输入密码查看". With
		// isRead true and cid_number null, it becomes "身份证号&&&null", because the placeholder is
		// used only when isRead is false.
		String cid = isRead ? cid_number : "输入密码查看";
		params.add("身份证号&&&" + cid);
		params.add("户口类别&&&" + census_register_type_name);
		params.add("婚姻&&&" + marital_status_name);
		params.add("生日&&&" + birthday);
		return params;
	}

	/**
	 * Returns thirteen contact-related entries, none of them masked. census_register_type_name
	 * appears here under the label 户籍类别 and also in getRecordInfo under 户口类别, so a card showing
	 * both sections shows it twice.
	 */
	public List<String> getRelationInfo() {
		List<String> params = new ArrayList<String>();
		params.add("手机&&&" + mobile);
		params.add("QQ&&&" + qq);
		params.add("公司座机&&&" + phone);
		params.add("工作地点&&&" + work_address);
		params.add("家庭电话&&&" + home_tel);
		params.add("家庭地址&&&" + home_address);
		params.add("户籍类别&&&" + census_register_type_name);
		params.add("户籍地址&&&" + census_register_address);
		params.add("本地居住证&&&" + residence_permit_type_name);
		params.add("微博&&&" + weibo);
		params.add("微信&&&" + weixin);
		// Only contact and contact2 are shown. urgency_name, urgency_name2, relation and relation2
		// never appear in any formatted output.
		params.add("紧急联系人1&&&" + contact);
		params.add("紧急联系人2&&&" + contact2);
		return params;
	}

	/**
	 * Returns twelve job-related entries in display order. Dates come from the String fields
	 * (join_date, become_regular_date), not from the long timestamps.
	 */
	public List<String> getPositionInfo() {
		List<String> params = new ArrayList<String>();
		params.add("英文名&&&" + member_name_en);
		params.add("工号&&&" + work_number);
		params.add("职位&&&" + position_name);
		params.add("部门&&&" + department_name);
		params.add("直属领导&&&" + superior_name);
		params.add("入职时间&&&" + join_date);
		params.add("转正时间&&&" + become_regular_date);
		params.add("岗位级别&&&" + job_grade);
		params.add("员工状态&&&" + job_status_name);
		params.add("工资类别&&&" + wage_type_name);
		params.add("工龄&&&" + working_age);
		params.add("司龄&&&" + this_company_working_age);
		return params;
	}

	/**
	 * Returns seven education and skill entries. education_name is shown while the numeric
	 * education and the academic_degree fields are left out.
	 */
	public List<String> getGraduationInfo() {
		List<String> params = new ArrayList<String>();
		params.add("学历&&&" + education_name);
		params.add("毕业院校&&&" + graduation_school);
		params.add("专业&&&" + learning_profession);
		params.add("毕业时间&&&" + graduation_date);
		params.add("职称&&&" + job_title);
		params.add("资格证书&&&" + certificate);
		params.add("爱好特长&&&" + hobby);
		return params;
	}

	/**
	 * Unlike the other section methods, these entries carry no text label. With one file of size
	 * "12KB" and url "u", the result is ["12KB&&&u"].
	 */
	public List<String> getMemberFiles() {
		List<String> params = new ArrayList<String>();
		// An empty ArrayList, never null, is returned when there are no files, so callers can
		// iterate without a null check.
		if (member_file == null || member_file.size() <= 0) {
			return params;
		}
		for (MemberFiles memberFiles : member_file) {
			// Each list element must be non-null, because getFile_size is called on it directly.
			// Values are not escaped, so a size or url containing &&& produces more than one
			// separator in its entry.
			params.add(memberFiles.getFile_size() + "&&&" + memberFiles.getFile_url());
		}
		return params;
	}

	/**
	 * Returns thirteen recruitment and contract entries. Eight are always shown, and five
	 * wage-related ones depend on isRead. wage_type_name is shown here under 合同类别 and under 工资类别
	 * in getPositionInfo.
	 */
	public List<String> getRecruitmentInfo(boolean isRead) {
		List<String> params = new ArrayList<String>();
		params.add("招聘来源&&&" + hire_from_type_name);
		params.add("用工类型&&&" + hire_type_name);
		params.add("合同开始&&&" + compact_start_date);
		params.add("合同到期&&&" + compact_end_date);
		params.add("离职时间&&&" + leave_date);
		params.add("合同类别&&&" + wage_type_name);
		// All five sensitive values are decided together by one flag. With isRead false, every one
		// of them shows the same placeholder text, whether or not the field is set.
		String trial = isRead ? wage_trial : "输入密码查看";
		String wage1 = isRead ? wage : "输入密码查看";
		String wage_bank_account1 = isRead ? wage_bank_account : "输入密码查看";
		String wage_bank1 = isRead ? wage_bank : "输入密码查看";
		String house_fund_account1 = isRead ? house_fund_account : "输入密码查看";
		params.add("试用期工资&&&" + trial);
		params.add("正式底薪&&&" + wage1);
		params.add("工资账号&&&" + wage_bank_account1);
		params.add("开户银行&&&" + wage_bank1);
		params.add("公积账号&&&" + house_fund_account1);
		// These three entries come after the masked block and are never masked.
		params.add("未来职业方向&&&" + career_planning);
		params.add("离职方式&&&" + leave_way);
		params.add("离职原因&&&" + leave_reason);
		return params;
	}

	/**
	 * Formats each custom field as "name&&&value" in list order. The result is empty when
	 * extra_field_info is null or empty, and a null element would fail on the getter call.
	 */
	public List<String> getExtra_field_infos() {
		List<String> params = new ArrayList<String>();
		if (extra_field_info != null && extra_field_info.size() > 0) {
			for (Extra_field_info fieldInfo : extra_field_info) {
				// Duplicate field names are not merged, so each list element yields its own entry,
				// even when two names are equal.
				params.add(fieldInfo.getField_name() + "&&&" + fieldInfo.getField_value());
			}
		}
		return params;
	}

}
