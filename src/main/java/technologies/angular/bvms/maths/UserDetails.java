/*
 * Serializable holder for a user's profile and account data. It is either filled by the full
 * constructor or left at default values by the empty one, and has no methods beyond construction.
 */
package technologies.angular.bvms.maths;

import java.io.Serializable;

public class UserDetails implements Serializable {
	
	/**
	 * An explicit serialVersionUID, so the stream id does not depend on the default the runtime
	 * would compute from the class.
	 */
	private static final long serialVersionUID = 1L;
	
	public int id;

	public int user_id;
	public String access_token;
	public String user_name;
	public String first_name;
	public String last_name;
	public String user_city;
	public String user_date_of_birth;
	public String user_gender;
	public String user_password;
	public String phone_number;
	public String user_created_date;
	public String user_class;
	public String user_school;
	public String user_facebook_id;
	public String user_email_id;
	/**
	 * Boxed Byte arrays, kept exactly as the constructor receives them.
	 */
	public Byte [] user_profile_pic;
	public Byte [] user_cover_pic;
	public String user_rank;
	public String user_experience_points;
	/**
	 * The full constructor never sets this, so it stays false unless assigned afterwards.
	 */
	public boolean email_logged_in;
	public boolean paid_plan;
	
	public UserDetails(int m_id, int userId, String accessToken, String userName, String firstName, String lastName, String userCity, String userDOB, String userGender,
			String userPassword, String userNumber, String userCreatedDate, String userClass, String userSchool, 
			String userFbId, String emailId, Byte [] userProfilePic, Byte [] userCoverPic, String userRank,
			String userExpPoints, boolean paidPlan)
	{
		
		id = m_id;

		user_id = userId;
		access_token = accessToken;
		user_name = userName;
		first_name = firstName;
		last_name = lastName;
		user_city = userCity;
		user_date_of_birth = userDOB;
		user_gender = userGender;
		user_password = userPassword;
		phone_number = userNumber;
		user_created_date = userCreatedDate;
		user_class = userClass;
		user_school = userSchool;
		user_facebook_id = userFbId;
		user_email_id = emailId;
		user_profile_pic = userProfilePic;
		user_cover_pic = userCoverPic;
		user_rank = userRank;
		user_experience_points = userExpPoints;
		paid_plan = paidPlan;
	
		
	}
	
	public UserDetails()
	{
		
	}
}
