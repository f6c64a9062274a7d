/*
 * Rebuilds a string at runtime from a hex literal. decodeSecret reverses the literal's characters,
 * then hexToString turns each pair of hex digits into one character. getSecret is the only public
 * entry point, and it repeats the work on every call.
 */
package it.mm.android.rainyday.h;

public class SecretDecoder
{
	private String decodeSecret()
	{
		return hexToString(new StringBuilder("a0d0a0d024141514449477d48635535784a4f675334723d435d446940713054587b457a497a41415d414d415155775f293d41423c6f41397a78736f215270593530377d4965774d4565535c43797078777549343a447774615566415338575674757e4541683868343f67665339457d6a697c4f293e495a43474a41534e635355327868437e476669534f2a537a645831783744364948655f687378333662534e49677c475a6b45587e695a623e694f477f415854775c6430373b294159603172595456667c667362716c4f286b4571685f62465b6b4344424a7866315b284433507e4a4342426244435446557c4a6d4a6f2a47363e4f2346475432634e6057646d64683076547b6d6034677d6b276248707b6335623c61474454366853785741694771573177456443495f6b2f25516a7b4d44585b4237755f45533875425f4c474631357561736b477141774d4a653434497361557c6457377a7b615b646171454151434b47634249494d41483151434f4141464541514240377937496b68617b67624e414a694249494d4")
				.reverse().toString());
	}

	private String hexToString(String hex)
	{
		StringBuilder sb = new StringBuilder();
		char[] hexData = hex.toCharArray();
		// Stopping at length - 1 drops a trailing unpaired digit. Pairs are read in order, so "41"
		// gives 4 * 16 + 1 = 65, the character 'A'.
		for (int count = 0; count < hexData.length - 1; count += 2)
		{
			// Character.digit returns -1 for a non-hex character, and that -1 is folded into the
			// value without raising an error.
			int firstDigit = Character.digit(hexData[count], 16);
			int lastDigit = Character.digit(hexData[count + 1], 16);
			int value = firstDigit * 16 + lastDigit;
			sb.append((char) value);
		}
		return sb.toString();
	}

	public String getSecret()
	{
		return decodeSecret();
	}
}
