/*
 * Models a transport piece (types 8, 9 and 10) that moves customers, garbage, goods and workers
 * between adjoining buildings. updateMergeFlags sorts the four neighbours into mergeFlags and
 * recomputes links. Each tick walks those flags and either evens out state with a neighbouring
 * transport piece or draws on another building through applyEffectOf. demolish hands the piece's
 * state to a surviving neighbour or a nearby transport piece. The static mergeTarget and
 * mergeQueue are scratch space shared by all instances.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Stack;

public final class Building2 extends Building 
{
	// Data
	private byte customers;
	private byte garbage;
	private byte trafficCapacity;
	private int goods;
		
	public byte work;
	public boolean connected = false;
	
	// Spolecne atributy
	private static Building2 mergeTarget;
	/**
	 * Holds up to four direction codes (1 up, 2 down, 3 left, 4 right) in processing order; a 0
	 * ends the list.
	 */
	private byte[] mergeFlags = new byte[4];
	private static Stack mergeQueue = new Stack(); 

	public Building2(byte type)
	{
		super(type);
		sprite = trafficImage;
		finished = false;
		hasTransport = true;
		category = 1;
		switch (type) 
		{
			case 8:
				// Type 8 shifts its sprite 32 px right, and type 10 resets the offset to 0.
				// capacity is also the daily upkeep charged in applyUpkeep.
				offsetX += 32;
				cost = 5;
				capacity = 1;
				trafficCapacity = 10;
				break;
			case 9:
				cost = 10;
				capacity = 5;
				trafficCapacity = 20;
				break;
			case 10:
				cost = 20;
				capacity = 7;
				trafficCapacity = 30;
				offsetX = 0;
				break;
		}
		height = 14;
		offsetY = 8;
	}
	
	public final void attachToCell(MapCell cell)
	{
		super.attachToCell(cell);
		// Flags are recomputed on every attach, but links are only refreshed for finished pieces.
		updateMergeFlags();
		if (finished)
			updateLinks();
	}
	
	public final String getEfficiencyText()
	{
		// Integer percentage. For example, work 10, customers 5, garbage 5 and trafficCapacity 20
		// give 20*33/20 = 33%.
		return (work+customers+garbage)*33/trafficCapacity+"%";
	}
	
	public final int getWorkers() {
		return work;
	}
	
	public final void writeState(DataOutputStream stream) throws IOException
	{
		super.writeState(stream);
		// The field order here must match readState exactly.
		stream.writeByte(work);
		stream.writeByte(garbage);
		stream.writeByte(customers);
		stream.writeInt(goods);
		stream.writeBoolean(connected);
		stream.writeBoolean(finished);
	}
	
	public final void applyUpkeep()
	{
		// Upkeep is paid only while money exceeds it. For example, type 9 with money 6 pays 5.
		// Otherwise nothing is charged and there is a 5% chance per call that timer is set to 100.
		if (Game.money>capacity) {
			dailyCost = capacity;
			Game.money-= dailyCost;
			Game.expenses+= dailyCost;
			timer = 0;
		}
		else {
			dailyCost = 0;
			if (Game.randomInt(100)<5)
				timer = 100;
		}
	}
	
	private void mergeWith(Building building1, Building building2)
	{
		// Obyvatele se zkusi slucit
		if (building1.category==1 && 
				(building1.type==type || connected || ((Building2)building1).connected)) {		
			mergeTarget = (Building2)building1;
			// Zatim rovnomerne
			buffer = customers + mergeTarget.customers;
			// Each quantity is split evenly, and an odd remainder stays here. For example,
			// customers 5 and 2 give buffer 7, both set to 3, then this one becomes 4.
			customers = mergeTarget.customers = (byte)(buffer/2);
			customers+= buffer%2;
			buffer = garbage + mergeTarget.garbage;
			garbage = mergeTarget.garbage = (byte)(buffer/2);
			garbage+= buffer%2;
			buffer = goods + mergeTarget.goods;
			goods = mergeTarget.goods = buffer/2;
			goods+= buffer%2;
			buffer = work + mergeTarget.work;
			work = mergeTarget.work = (byte)(buffer/2);
			work+= buffer%2;
		}
		// Specialni budova, aplikujeme ucinek
		else applyEffectOf(building1);
		// Opatrne stejne
		if (building2!=null && building1.category!=1 && building2.category!=1)
			applyEffectOf(building2);
	}
	
	// Predame budove nasledovnikovi soucasti stavu
	public final void demolish()
	{
		mergeTarget = null;
		// Pred smazanim reference sousedu nesoucich obyvatele
		// se o jejich data podelim mezi ostatni
		if (upNeighbour!=null && upNeighbour.category==1) {
			// Each transport neighbour drops its back reference and recomputes its flags, so it
			// stops merging with this piece. The first one found, in up/down/left/right order,
			// receives the state.
			upNeighbour.downNeighbour = null;
			mergeTarget = ((Building2)upNeighbour);
			mergeTarget.updateMergeFlags();
		}
		if (downNeighbour!=null && downNeighbour.category==1) {
			downNeighbour.upNeighbour = null;
			((Building2)downNeighbour).updateMergeFlags();
			if (mergeTarget==null)
				mergeTarget = ((Building2)downNeighbour);
		}
		if (leftNeighbour!=null && leftNeighbour.category==1) {
			leftNeighbour.rightNeighbour = null;
			((Building2)leftNeighbour).updateMergeFlags();
			if (mergeTarget==null)
				mergeTarget = ((Building2)leftNeighbour);
		}
		if (rightNeighbour!=null && rightNeighbour.category==1) {
			rightNeighbour.leftNeighbour = null;
			((Building2)rightNeighbour).updateMergeFlags();
			if (mergeTarget==null)
				mergeTarget = ((Building2)rightNeighbour);
		}
		// Posledni stojici usek, takze na nej, najdu sousedni budovu
		if (mergeTarget==null) {
			// With no transport neighbour left, the state goes to whatever findNearbyBuilding
			// returns; if that is null, the state is dropped.
			mergeTarget = (Building2)findNearbyBuilding((byte)1, (byte)0);
		}
		// Jeste stale skupinu najdu, prevedu stavove atributy
		if (mergeTarget!=null) {
			mergeTarget.customers+= customers;
			mergeTarget.garbage+= garbage;
			mergeTarget.goods+= goods;
			mergeTarget.work+= work;		
			mergeTarget = null;
		}
		cell = null;
		downNeighbour = null;
		upNeighbour = null;
		rightNeighbour = null;
		leftNeighbour = null;
	}
	
	public final void readState(DataInputStream stream) throws IOException
	{
		super.readState(stream);
		work = stream.readByte();
		garbage = stream.readByte();
		customers = stream.readByte();
		goods = stream.readInt();
		connected = stream.readBoolean();
		finished = stream.readBoolean();
	}
	
	private final void applyEffectOf(Building building1)
	{
		// Type 10 only acts on buildings whose cell has station coverage.
		if (type==10 && building1.cell.stationCoverage==0)
			return;
		building1.hasTransport = true;
		if (building1.category==4) 
		{
			ProductionBuilding productionBuilding = (ProductionBuilding)building1;
			switch (building1.type) {
				// Type 7 fills work and customers up to trafficCapacity and stores this piece's
				// goods.
				case 7:
					if (work<trafficCapacity)
						work = (byte)productionBuilding.drawWork(work, trafficCapacity);
					if (customers<trafficCapacity)
						customers = (byte)productionBuilding.moveCustomers(customers, trafficCapacity);
					goods = productionBuilding.storeGoods(goods);
					return;
				// Type 3 replaces goods with what the building yields and adjusts customers only
				// while powered.
				case 3:
					if (productionBuilding.powered) 
						customers = (byte)productionBuilding.adjustCustomers(customers);
					work+= productionBuilding.takeWorkAway(work);
					goods = productionBuilding.takeGoodsCount();
					return;
				// Other production types add workers and garbage, then fall through to the
				// powered-building step.
				default:
					work+= productionBuilding.takeWorkAway(work);
					garbage+= productionBuilding.takeGarbage();
			}
		}
		// Muze nam upkeepovat dalsi obydlene budovy
		if (!building1.powered)
			return;
		// Minus aktualni zamestnani, aby se neudrzovalo tam odkud jen presouvame
		Game.workforce-= building1.workers; 
		// Nejprve zamestnam (odberu) obyvatele sousedni budove
		work = (byte)building1.addWorkers(work);
		// ...a pak je tam zase prestehuju zpet
		Game.workforce+= building1.workers;
		// Pokud se jedna o budovu, ktera spoluprodukuje, tu vysypeme
		if (building1.type==16 && building1.workers>building1.minWorkers)
			garbage = 0;
	}
	
	public final void updateMergeFlags()
	{
		// Potrebuju seznam sousedu, se kterymi slucujeme
		// Diky statickemu atributu si mohu vytvorit a vzdy vyprazdnit jen jedinou instanci tohoto seznamu
		mergeQueue.removeAllElements();
		// Resetting to 0 matters because tick stops at the first zero flag.
		mergeFlags[0] = mergeFlags[1] = mergeFlags[2] = mergeFlags[3] = 0;
		links = 0;
		queueNeighbour(mergeQueue, upNeighbour);
		queueNeighbour(mergeQueue, downNeighbour);
		queueNeighbour(mergeQueue, leftNeighbour);
		queueNeighbour(mergeQueue, rightNeighbour);
		// buffer serves as the write index into mergeFlags while the loop fills it.
		buffer = 0;
		// Budovy nasich sousedu (serazeno od 4ky pro zjendoduseni algoritmu)
		Building building1;
		// queueNeighbour puts transport pieces at the bottom of the stack and other buildings on
		// top, so other buildings come out first. For example, up (transport), down (other), left
		// (transport) and right (other) give flags [4, 2, 1, 3].
		while (!mergeQueue.empty()) 
		{
			building1 = (Building)mergeQueue.pop();
			if (building1==upNeighbour)
				mergeFlags[buffer++] = 1;
			else if (building1==downNeighbour)
				mergeFlags[buffer++] = 2;
			else if (building1==leftNeighbour)
				mergeFlags[buffer++] = 3;
			else if (building1==rightNeighbour)
				mergeFlags[buffer++] = 4;
		}
	}
	
	private final void queueNeighbour(Stack stack, Building building1)
	{
		if (building1!=null) 
		{
			if (building1.category==1) 
			{
				stack.insertElementAt(building1, 0);
				// Same-type neighbours link both ways. An unconnected piece other than type 9
				// links to a connected neighbour. A connected piece asks an unconnected neighbour
				// to link to it.
				if (type==building1.type) {
					updateLink(building1, true, true);
				}
				else if (!connected && type!=9 && ((Building2)building1).connected)
					updateLink(building1, type==building1.type, true);
				else if (connected && !((Building2)building1).connected)
					building1.updateLink(this, false, true);
			} 
			else
				stack.push(building1);
		}
	}
	
	// Update
	public final void tick()
	{
		if (garbage>0) {
			// Garbage is halved each tick only on levels 0 and 1. The remaining garbage then caps
			// the cell's pollution.
			if (Game.alert.level<2)
				garbage/= 2;
		}
		cell.capPollution(garbage);		
		// Nemelo by byt vic nez 4, vyuziju toho
		byte i = 0;
		// The loop condition reloads buffer on every pass, so mergeWith overwriting buffer inside
		// the body does not disturb the loop.
		while (i<4 && (buffer = mergeFlags[i])!=0) 
		{
			// Slucena budova, prenesu k sobe data z ostatnich
			if (buffer==1 && upNeighbour!=null) mergeWith(upNeighbour, upNeighbour.upNeighbour);
			else if (buffer==2 && downNeighbour!=null) mergeWith(downNeighbour, downNeighbour.downNeighbour);
			else if (buffer==3 && leftNeighbour!=null) mergeWith(leftNeighbour, leftNeighbour.leftNeighbour);
			else if (buffer==4 && rightNeighbour!=null) mergeWith(rightNeighbour, rightNeighbour.rightNeighbour);
			i++;
		}
	}
	
	
	public final String toString()
	{
		return  super.toString()+"customer:"+customers+", goods:"+goods+", work:"+work+", garbage:"+garbage+", funds:"+capacity+"("+dailyCost+")";
	}
}
