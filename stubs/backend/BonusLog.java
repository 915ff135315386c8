// Stand-in for the app's backend: one claim of a red packet (who, how much, when, their message).
package backend;

class BonusLog {
	String id;
	Bonus bonus;
	User user;
	double amount;
	long time;	// Unix seconds
	String comment;	// null until the claimer leaves a message
}
