/*
 * Lists the time series kinds, and each constant overrides the three abstract methods: whether the
 * series is continuous, and the table names for its Q and W values. Only Q is continuous. Q_MAX
 * and Q_SCHEITEL return their own suffixed table names.
 */
package luwa.marlin.grinder.domue4ne;

public enum Zeitreihe {

	Q {
		@Override
		public boolean istKontinuierlich() {
			return true;
		}
		@Override
		public String tabellennameQ() {
			return "q";
		}
		@Override
		public String tabellennameW() {
			return "w";
		}
	},
	Q_MAX {
		@Override
		public boolean istKontinuierlich() {
			return false;
		}
		@Override
		public String tabellennameQ() {
			return "q_max";
		}
		@Override
		public String tabellennameW() {
			return "w_max";
		}
	},
	Q_SCHEITEL {
		@Override
		public boolean istKontinuierlich() {
			return false;
		}
		@Override
		public String tabellennameQ() {
			return "q_scheitel";
		}
		@Override
		public String tabellennameW() {
			return "w_scheitel";
		}
	},

	/**
	 * The lone semicolon closes the constant list so the abstract method declarations can follow.
	 */
	;

	public abstract boolean istKontinuierlich();
	public abstract String tabellennameQ();
	public abstract String tabellennameW();
}
