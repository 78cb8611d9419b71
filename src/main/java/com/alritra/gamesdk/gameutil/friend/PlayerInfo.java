/*
 * Plain data holder for a player entry with value equality over all seven fields, so two instances
 * built from the same values are equal and hash alike.
 */
package com.alritra.gamesdk.gameutil.friend;

public class PlayerInfo {
	
	public String nick;
	public String uid;
	public String phone;
	public String avatar;
	public long time;
	public int is_invited;
	public int is_played;


	public PlayerInfo() {
	}
	
	public PlayerInfo(String nick, String uid, String phone, String avatar, long time, int is_invited, int is_played) {
		super();
		this.nick = nick;
		this.uid = uid;
		this.phone = phone;
		this.avatar = avatar;
		this.time = time;
		this.is_invited = is_invited;
		this.is_played = is_played;
	}

	@Override
	public String toString() {
		return "PlayerInfo [nick=" + nick + ", uid=" + uid + ", phone="
				+ phone + ", avatar=" + avatar + ", time=" + time
				+ ", is_invited=" + is_invited + ", is_played=" + is_played
				+ "]";
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Uses the usual multiply-by-31 fold over every field that equals compares; a null string
		// contributes 0.
		result = prime * result + ((avatar == null) ? 0 : avatar.hashCode());
		result = prime * result + is_invited;
		result = prime * result + is_played;
		result = prime * result + ((nick == null) ? 0 : nick.hashCode());
		result = prime * result + ((phone == null) ? 0 : phone.hashCode());
		// Folds the long into an int by xoring its two halves. For example, time 0x100000001 gives
		// 0x100000000, which casts to 0.
		result = prime * result + (int) (time ^ (time >>> 32));
		result = prime * result + ((uid == null) ? 0 : uid.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Requires the exact same class, so a subclass instance is never equal to a plain
		// PlayerInfo.
		if (getClass() != obj.getClass())
			return false;
		PlayerInfo other = (PlayerInfo) obj;
		// A null field matches only null; the same rule applies to every string field below.
		if (avatar == null) {
			if (other.avatar != null)
				return false;
		} else if (!avatar.equals(other.avatar))
			return false;
		if (is_invited != other.is_invited)
			return false;
		if (is_played != other.is_played)
			return false;
		if (nick == null) {
			if (other.nick != null)
				return false;
		} else if (!nick.equals(other.nick))
			return false;
		if (phone == null) {
			if (other.phone != null)
				return false;
		} else if (!phone.equals(other.phone))
			return false;
		if (time != other.time)
			return false;
		if (uid == null) {
			if (other.uid != null)
				return false;
		} else if (!uid.equals(other.uid))
			return false;
		return true;
	}
	
	

}
