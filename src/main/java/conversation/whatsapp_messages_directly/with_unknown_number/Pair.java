/*
 * Fixed two-value holder: the fields are set once in the constructor and only read afterwards.
 */
package conversation.whatsapp_messages_directly.with_unknown_number;

public class Pair<L, R> {

	private L first;

	private R second;

	public Pair(L first, R second) {
		this.first = first;
		this.second = second;
	}

	public L getFirst() {
		return first;
	}

	public R getSecond() {
		return second;
	}
}
