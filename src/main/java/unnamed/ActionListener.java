package unnamed;

/**
* Rozhrani pro objekty zpracovavajici udalosti jednotlivych menu nebo jejich polozek
*/
public interface ActionListener 
{

	/**
	 * Called with the menu in which the selection was made.
	 */
	public void onAction(ListMenu menu);
	
}
