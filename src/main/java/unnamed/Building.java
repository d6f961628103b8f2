package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Building {
	
	/**
	 * Holds every building whose type has low four bits above 12, which among the constructor's
	 * types means 13, 14 and 15. attachToCell adds to it and demolish removes from it, and
	 * updateAll seeds power flow from each entry.
	 */
	public static Vector buildingRegistry = new Vector(5);
	
	// состояние
	public boolean powered;
	/**
	 * Set by updateAll and distributeFlow; types 22 and up are always marked powered, so they
	 * never show the flash icon and never pass flow on.
	 */
	public boolean enabled = true;
	/**
	 * Only finished buildings join the power flood; the constructor starts types 22 to 25
	 * unfinished, and interactWith can later finish road pieces.
	 */
	public boolean finished = true;
	/**
	 * When true, tick lets a registered building pull missing workers from the nearest type 7
	 * building.
	 */
	public boolean hasTransport = false;
	
	// объекты окружения
	public Building upNeighbour;
	public Building downNeighbour;
	public Building rightNeighbour;
	public Building leftNeighbour;
	
	// параметры
	public byte category;
	public byte type;
	public short cost;
	public byte height;
	/**
	 * Countdown to ruin: updateAll arms it at 100 for unpowered buildings, distributeFlow clears
	 * it when power arrives, and tick replaces the building with type 24 when it runs down.
	 */
	public byte timer;
	/**
	 * Set to 13 minus the current month on placement, so the first upkeep is charged pro rata;
	 * applyUpkeep uses it once and then clears it.
	 */
	public byte wear;
	public byte dailyCost;
	public byte capacity;
	/**
	 * Bit mask of linked neighbours: 1 up, 2 down, 4 left, 8 right. updateLink maintains it, and
	 * its value picks the sprite row.
	 */
	public byte links = 0;
	public int minWorkers;
	public int maxWorkers;
	public int workers;
	public int pollution;
	public int production;
	public int maxProduction;
	public int reserved;
	public MapCell cell;
	
	// информация для рисования
	public static Image buildingsImage;
	public static Image zonesImage;
	public static Image trafficImage;
	public static Image flashImage;
	public Image sprite;
	public int offsetY;
	public int offsetX;
	/**
	 * Shared scratch value written by addWorkers, getEfficiencyText, updateAll (as its column
	 * index), computeValue and tick, so no caller may rely on it surviving another call.
	 */
	public static int buffer;
	
	// уровень обеспечения сервисов
	public static byte transportFactor;
	public static byte policeFactor;
	public static byte fireFactor;
	public static byte serviceFactor;
	
	private boolean salaryFull; // здание на первом уровне (I), иначе улучшено (II)
	private boolean updated; // производство уже добавлено в поток
	private int salaryPoints; // очки зарплаты
	public StringBuffer efficiencyText;
	
	/**
	 * Reads buildingsImage, so loadImages must have run first. Each listed type overrides the
	 * defaults and returns at once; other types keep category 2, height 14 and zero workers and
	 * cost.
	 */
	public Building(byte buildingType) {
		category = 2;
		type = buildingType;
		sprite = buildingsImage;
		height = 14;
		offsetX = 30;
		offsetY = 8;
		wear = 0;
		dailyCost = 0;
		capacity = 0;
		salaryPoints = 0;
		salaryFull = true;
		switch (type) {
		case 11:
			pollution = 70;
			offsetX *= -1;
			offsetY += 25;
			minWorkers = 5;
			maxWorkers = 15;
			capacity = 30;
			maxProduction = 400;
			cost = 60;
			return;
		case 12:
			pollution = 90;
			offsetX *= -1;
			offsetY += 40;
			minWorkers = 20;
			capacity = 40;
			maxWorkers = 40;
			maxProduction = 500;
			cost = 70;
			return;
		case 13:
			minWorkers = 20;
			maxWorkers = 30;
			height = 19;
			pollution = 300;
			maxProduction = 100;
			production = 100;
			cost = 500;
			offsetX *= -1;
			return;
		case 14:
			minWorkers = 2;
			maxWorkers = 5;
			height = 24;
			pollution = 50;
			maxProduction = 20;
			production = 20;
			cost = 100;
			return;
		case 15:
			minWorkers = 20;
			maxWorkers = 30;
			height = 22;
			pollution = 500;
			maxProduction = 70;
			production = 70;
			cost = 300;
			offsetX = 0;
			return;
		case 16:
			pollution = 200;
			offsetX *= -1;
			offsetY += 55;
			minWorkers = 8;
			maxProduction = 10;
			maxWorkers = 10;
			cost = 90;
			return;
		case 17:
			offsetY += 85;
			offsetX = 0;
			capacity = 30;
			maxWorkers = 30;
			minWorkers = 15;
			maxProduction = -300;
			cost = 50;
			return;
		case 18:
			offsetY += 85;
			offsetX *= -1;
			capacity = 30;
			maxWorkers = 30;
			minWorkers = 10;
			maxProduction = 350;
			cost = 50;
			return;
		case 19:
			offsetY += 85;
			minWorkers = 50;
			capacity = 80;
			maxWorkers = 80;
			maxProduction = 300;
			cost = 70;
			return;
		case 20:
			offsetY += 25;
			minWorkers = 10;
			capacity = 40;
			maxWorkers = 40;
			height = 23;
			maxProduction = 200;
			cost = 50;
			return;
		case 21:
			sprite = trafficImage;
			offsetX *= -1;
			maxWorkers = 0;
			cost = 2;
			return;
		case 22:
			finished = false;
			offsetY += 55;
			pollution = -2;
			cost = 10;
			return;
		case 23:
			finished = false;
			offsetY += 55;
			offsetX = 0;
			pollution = -3;
			cost = 15;
			return;
		case 24:
			finished = false;
			offsetY += 100;
			return;
		case 25:
			finished = false;
			timer = 40;
			height = 26;
			offsetY += 100;
			offsetX = 0;
			return;
		}
	}
	
	/**
	 * Добавляет рабочих к существующим
	 * @param newWorkers
	 * @return количество рабочих которые не влезли
	 */
	public final int addWorkers(int newWorkers) {
		// Positive input fills up to maxWorkers and returns the overflow: with 8 of 10 workers,
		// adding 5 gives 10 and returns 3. If workers already exceed the limit, the excess is
		// trimmed and added to the return.
		if(newWorkers >= 0) {
			if(workers >= maxWorkers) {
				buffer = workers - maxWorkers;
				workers = maxWorkers;
				return newWorkers + buffer;
			}
			buffer = maxWorkers - workers;
			if(newWorkers <= buffer) {
				workers += newWorkers;
				return 0;
			}
			workers += buffer;
			return newWorkers - buffer;
		} else if(workers <= 0 || (type & 0xF) >= 12) return newWorkers;
		if((workers + newWorkers) > 0) {
			workers += newWorkers;
			return 0;
		}
		// The removal empties the building and hands back the unmet part: 3 workers and -5 leave 0
		// and return -2. An exact match also lands here and returns 0.
		newWorkers += workers;
		workers = 0;
		return newWorkers;
	}
	
	/**
	 * Добавляет объект здания к ячейке
	 * @param cell
	 */
	public void attachToCell(MapCell cell) {
		if((type & 0xF) > 12) buildingRegistry.addElement(this);
		// For type 25, production is reused by draw as a countdown between animation frames.
		if(type == 25) production = 2; // счётчик кадров анимации
		this.cell = cell;
		cell.pollution = pollution;
		
		// Cell directions map to fields as north to up, east to down, south to left and west to
		// right. Each neighbour gets the reverse reference, so the links are always two-way.
		upNeighbour = cell.northNeighbour.building;
		// Cleared before the connectTo calls so the wire mask is rebuilt only from the current
		// neighbours.
		links = 0;
		if(upNeighbour != null) { // уст список соседей за север
			upNeighbour.downNeighbour = this;
			connectTo(upNeighbour);
		}
		
		downNeighbour = cell.eastNeighbour.building;
		if(downNeighbour != null) { // соседей с востока
			downNeighbour.upNeighbour = this;
			connectTo(downNeighbour);
		}
		
		leftNeighbour = cell.southNeighbour.building;
		if(leftNeighbour != null) { // соседей с юга
			leftNeighbour.rightNeighbour = this;
			connectTo(leftNeighbour);
		}
		
		rightNeighbour = cell.westNeighbour.building;
		if(rightNeighbour != null) { // соседей с запада
			rightNeighbour.leftNeighbour = this;
			connectTo(rightNeighbour);
		}
		if(capacity > 0) wear = (byte) (13 - Game.instance.month); // изнашиваемость здания
		// Placement can open or close a power path anywhere, so the whole board is recomputed.
		updateAll();
	}
	
	/**
	 * Обнуляет все связи здания
	 */
	public final void clearLinks() {
		// Clears only this object's references; neighbours still point here, and demolish is what
		// clears their back references.
		leftNeighbour = null;
		rightNeighbour = null;
		downNeighbour = null;
		upNeighbour = null;
		sprite = null;
		cell = null;
	}
	
	/**
	 * Соединяет здание с указанным
	 * @param building
	 */
	public final void connectTo(Building building) {
		// Links only a wire (type 21) with a finished building, or a finished building with a
		// wire. The wire always gets the bit, and the other side updates its own mask only when
		// both are wires.
		if(building != null) {
			if(building.category == 1) {// реагируем на соседние дороги
				((Building2) building).updateMergeFlags();
			}
			Building first, last;
			boolean status;
			boolean link;
			if(type == 21 && building.finished) { // если мы провод рядом с готовым зданием
				first = this;
				last = building;
				status = building.type == 21;
				link = true;
			} else if(finished && building.type == 21) { // если готовое здание рядом с проводом
				first = building;
				last = this;
				status = false;
				link = true;
			} else return;
			first.updateLink(last, status, link);
		}
	}
	
	/**
	 * Пересчитывает связи со всеми соседями
	 */
	public final void updateLinks() {
		// The mask is zeroed first because connectTo only ever sets bits.
		links = 0;
		connectTo(upNeighbour);
		connectTo(downNeighbour);
		connectTo(leftNeighbour);
		connectTo(rightNeighbour);
	}
	
	/**
	 * Взаимодействие с соседним зданием при постройке
	 * @param building
	 * @return здание или null
	 */
	public Building interactWith(Building building) {
		// Placement rule against one neighbour. Returning a building hands it back to the caller.
		// Falling through to the end charges the neighbour's cost and requests a redraw. Any other
		// outcome returns null with no charge.
		if(type == 21) { // если мы провод
			// A wire finishes an adjacent road piece whose mask is below 5 or a multiple of 4,
			// that is 0 to 4, 8 or 12, and returns it without charging.
			if(building.category == 1 && (building.links < 5 || (building.links % 4) == 0)) {
				building.finished = true;
				return building;
			}
			if(building.type != 22) return null;
			// A wire beside a type 22 takes the alternate sprite column and a negative pollution,
			// then falls through to pay the park's cost.
			offsetX = -61;
			pollution = -2;
		} else if(building.type == 21) { // если рядом провод
			if(category == 1 && !((Building2) this).connected) {
				// The same mask test lets an unconnected road piece finish itself beside a wire;
				// it then relinks and recomputes power before paying the wire's cost.
				if(links < 5 || (links % 4) == 0) {
					finished = true;
					updateLinks();
					updateAll();
				} else return null;
			} else if(type == 22) {
				// A type 22 placed beside a wire gives the wire the same alternate look and
				// returns it, with no charge.
				building.offsetX = -61;
				building.pollution = -2;
				return building;
			} else return null;
		} else if(category != 1 || building.category != 1) return null;
		else if((links == 3 || links == 12) && !hasActiveRoadNeighbor()) { // должен быть второй соседний
			// участок дороги
			if(type == 8 && building.type == 10) {
				((Building2) this).connected = true;
				((Building2) this).updateMergeFlags();
			} else if(type == 10 && building.type == 8) {
				((Building2) building).connected = true;
				// Between roads, merging needs a straight piece (mask 3 or 12) with no connected
				// road around it. The 8/10 and 8/9 pairs mark whichever side is type 9 or 10 as
				// connected; when that is the neighbour, it is returned uncharged.
				return building;
			} else if(type == 8 && building.type == 9) {
				((Building2) building).connected = true;
				return building;
			} else if(type == 9 && building.type == 8) {
				((Building2) this).connected = true;
				((Building2) this).updateMergeFlags();
			} else return null;
		}
		else return null;
		// Only reached from the fall-through branches above, so the charge is always the
		// neighbour's cost, not this building's own cost.
		Game.money -= building.cost;
		GameCanvas2.needsRedraw = true;
		return null;
	}
	
	/**
	 * Распределяет поток по соединённым соседям
	 * @param count
	 * @param from
	 * @return остаток потока
	 */
	public final int distributeFlow(int count, Building from) {
		// A registered building adds its own production at most once per updateAll pass, even if
		// it is reached when already powered. updated tells updateAll not to seed it again.
		if(!updated && (type & 0xF) > 12) {
			updated = true;
			count += production;
		}
		// Depth-first flood in up, down, left, right order that skips the sender. Every non-wire
		// building uses one unit, wires pass it on freely, and already-powered buildings return
		// the count unchanged, which stops cycles. Example: a source with production 20 seeded
		// with 1 holds 21, keeps 1 and sends 20 on.
		if(finished && !powered && count > 0) {
			if(type != 21) count--;
			powered = true;
			timer = 0;
			if(upNeighbour != null && from != upNeighbour && upNeighbour.finished) {
				count = upNeighbour.distributeFlow(count, this);
			}
			if(downNeighbour != null && from != downNeighbour && downNeighbour.finished) {
				count = downNeighbour.distributeFlow(count, this);
			}
			if(leftNeighbour != null && from != leftNeighbour && leftNeighbour.finished) {
				count = leftNeighbour.distributeFlow(count, this);
			}
			if(rightNeighbour != null && from != rightNeighbour && rightNeighbour.finished) {
				count = rightNeighbour.distributeFlow(count, this);
			}
		}
		return count;
	}
	
	/**
	 * Возвращает строку эффективности работы системы
	 * @return StringRepresentation
	 */
	public String getEfficiencyText() {
		// The value is output as a percent of maxProduction: 150 of 300 gives 50. Types above 16
		// prefix the level, as in I/50%. Zero or negative gives the fallback text.
		buffer = 0;
		if(maxProduction != 0) {
			buffer = 100 * production / maxProduction;
		}
		if(buffer > 0) {
			efficiencyText = (type > 16) ? new StringBuffer((salaryFull) ? "I" : "II").append("/") : new StringBuffer(4);
			efficiencyText.append(buffer).append("%");
		} else {
			return "Ничего";
		}
		return efficiencyText.toString();
	}
	
	/**
	 * Пересчитывает распределение потока по всем зданиям поля
	 */
	public static final void updateAll() {
		MapCell[][] cells = Game.board.cells;
		// сбрасываем отметки посещения
		for(buffer = 0; buffer < 30; buffer ++) {
			for(byte row = 0; row < 30; row ++) {
				Building building = cells[buffer][row].building;
				if(building != null) {
					if(building.type >= 22) building.powered = true;
					else {
						building.powered = false;
						if(building.timer == 0) building.timer = 100;
					}
				}
			}
		}
		
		// Any building already reached by an earlier source's flood has contributed its production
		// there, so it is only reset and not seeded a second time.
		for(Enumeration e = buildingRegistry.elements(); e.hasMoreElements();) {
			Building building = (Building) e.nextElement();
			if(building.updated) building.updated = false;
			else {
				building.distributeFlow(1, null);
				building.updated = false;
			}
		}
	}
	
	/**
	 * Создает здание и возвращает его
	 * @param type
	 * @return здание
	 */
	public static final Building create(byte type) {
		// Types below 8 and 8 to 10 get subclasses; every other byte falls back to this class.
		if(type < 8) return new ProductionBuilding(type);
		if(type < 11) return new Building2(type);
		return new Building(type);
	}
	
	/**
	 * Must run before any constructor, which copies buildingsImage into sprite; it also resets all
	 * four supply factors to full.
	 */
	public static final void loadImages() {
		buildingsImage = Game.loadImage("/icons/buildings.png");
		zonesImage = Game.loadImage("/icons/zones.png");
		trafficImage = Game.loadImage("/icons/traffic.png");
		flashImage = Game.loadImage("/icons/flash.png");
		transportFactor = 100;
		serviceFactor = 100;
		policeFactor = 100;
		fireFactor = 100;
	}
	
	/**
	 * Ищет здание в окружении и возвращает его
	 * 
	 * @param category
	 * @param type
	 * @return здание
	 */
	public final Building findNearbyBuilding(byte category, byte type) {
		// Scans square rings of radius 1 to 28 around this cell, checking the bottom and top rows
		// and then the side columns without their corners. The first match is therefore nearest by
		// ring, and cells off the 30 by 30 board are skipped.
		MapCell[][] cells = Game.board.cells;
		for(byte p = 1; p < 29; p ++) {
			int left = cell.column - p, top = cell.row - p;
			int right = cell.column + p, bottom = cell.row + p;
			for(int x = left; x <= right; x++) {
				if(x < 0 || x >= 30) continue;
				if(bottom < 30 && matches(cells[x][bottom].building, type, category)) {
					return cells[x][bottom].building;
				}
				if(top >= 0 && matches(cells[x][top].building, type, category)) {
					return cells[x][top].building;
				}
			}
			for(int y = top + 1; y < bottom; y++) {
				if(y < 0 || y >= 30) continue;
				if(right < 30 && matches(cells[right][y].building, type, category)) {
					return cells[right][y].building;
				}
				if(left >= 0 && matches(cells[left][y].building, type, category)) {
					return cells[left][y].building;
				}
			}
		}
		return null;
	}
	
	/**
	 * Вычисляет расходы на содержание с учётом уровня обеспечения и износа
	 */
	public final int computeValue() {
		// Previews the same charge as applyUpkeep without the byte cast or clearing wear. Example:
		// capacity 40 at transportFactor 50 gives 20, and wear 6 halves that to 10.
		buffer = capacity;
		switch (type) {
		case 11:
		case 12:
			buffer = (buffer * transportFactor) / 100;
			break;
		case 17:
			buffer = (buffer * policeFactor) / 100;
			break;
		case 18:
			buffer = (buffer * fireFactor) / 100;
			break;
		case 19:
		case 20:
			buffer = (buffer * serviceFactor) / 100;
			break;
		}
		return (wear > 0) ? (buffer * wear) / 12 : buffer;
	}
	
	/**
	 * Соответствует ли строение заданным характеристикам
	 * 
	 * @param building
	 * @param type
	 * @param category
	 * @return boolean
	 */
	private final static boolean matches(Building building, byte type, byte category) {
		// A positive type takes precedence; a type of 0 matches by category instead.
		if(building != null) {
			if(type > 0) {
				return building.type == type;
			} else {
				return building.category == category;
			}
		}
		return false;
	}
	
	/**
	 * Проверяет есть ли рядом соединённая дорога
	 */
	public final boolean hasActiveRoadNeighbor() {
		// True if any neighbour is a road subclass object with connected set.
		if(upNeighbour != null && upNeighbour instanceof Building2) {
			if(((Building2) upNeighbour).connected) return true;
		}
		if(downNeighbour != null && downNeighbour instanceof Building2) {
			if(((Building2) downNeighbour).connected) return true;
		}
		if(leftNeighbour != null && leftNeighbour instanceof Building2) {
			if(((Building2) leftNeighbour).connected) return true;
		}
		if(rightNeighbour != null && rightNeighbour instanceof Building2) {
			if(((Building2) rightNeighbour).connected) return true;
		}
		return false;
	}
	
	/**
	 * Возвращает цвет 
	 * @return color 
	 */
	public final int getColor() {
		switch (type) {
		case 3:
			return 0x0012FF;
		case 5:
			return 0xCCE30C;
		case 7:
			return 0x01FF13;
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
		case 21:
			return 0x9F9F9F;
		case 13:
		case 14:
		case 15:
		case 16:
		case 17:
		case 18:
		case 19:
		case 20:
			return 0xE81212;
		case 22:
			return 0x26852D;
		case 23:
			return 0x040E8E;
		}
		return 0x856526;
	}
	
	/**
	 * Возвращает имя 
	 * @return String 
	 */
	public final String getName() {
		switch (type) {
		case 3:
			return "Торговый ком.";
		case 5:
			return "Завод";
		case 7:
			return "Дом";
		case 8:
			return "Дорога";
		case 9:
			return "Автомагистраль";
		case 10:
			return "Железная дор.";
		case 11:
			return "Остановка";
		case 12:
			return "Вокзал";
		case 13:
			return "Атомная элек.";
		case 14:
			return "Ветряная элек.";
		case 15:
			return "Тепловая элек.";
		case 16:
			return "Мусоросж. cт.";
		case 17:
			return "Полиция";
		case 18:
			return "Пожарное депо";
		case 19:
			return "Больница";
		case 20:
			return "Школа";
		case 21:
			return "Электропр.";
		case 22:
			return "Парк";
		case 23:
			return "Озеро";
		case 24:
			return "Развалины";
		}
		return "Ничего";
	}
	
	public int getWorkers() {
		return workers;
	}
	
	/**
	 * Записывает строение в поток
	 * 
	 * @param dataStream
	 * @throws IOException
	 */
	public void writeState(DataOutputStream dataStream) throws IOException {
		// readState must read the same fields in this order, starting at powered rather than type.
		// Wires add one flag recording whether the type 22 look was applied.
		dataStream.writeByte(type);
		dataStream.writeBoolean(powered);
		dataStream.writeInt(workers);
		dataStream.writeInt(production);
		dataStream.writeByte(capacity);
		dataStream.writeByte(dailyCost);
		dataStream.writeByte(timer);
		dataStream.writeBoolean(salaryFull);
		dataStream.writeInt(salaryPoints);
		if(type == 21) {
			dataStream.writeBoolean(pollution < 0);
		}
	}
	
	/**
	 * Only buildings with capacity pay. The charge is cast to byte and counts toward both money
	 * and the expense total. Example: capacity 30 placed in month 4 has wear 9 and pays 30*9/12 =
	 * 22 once, then full rate.
	 */
	public void applyUpkeep() {
		if(capacity > 0) {
			switch (type) {
			case 11:
			case 12:
				dailyCost = (byte) ((capacity * transportFactor) / 100);
				break;
			case 17:
				dailyCost = (byte) ((capacity * policeFactor) / 100);
				break;
			case 18:
				dailyCost = (byte) ((capacity * fireFactor) / 100);
				break;
			case 19:
			case 20:
				dailyCost = (byte) ((capacity * serviceFactor) / 100);
				break;
			default:
				dailyCost = capacity;
				break;
			}
			if(wear > 0) {
				dailyCost = (byte) ((dailyCost * wear) / 12);
				wear = 0;
			}
			Game.money -= dailyCost;
			Game.expenses += dailyCost;
		}
	}
	
	/**
	 * Рисует изображение объекта в окошке 30x(значение высоты)
	 * 
	 * @param clipGraphics
	 * @param posX
	 * @param posY
	 */
	public final void draw(ClipPainter clipGraphics, int posX, int posY) {
		// Type 25 flips between two sprite columns every second draw, with production counting the
		// frames.
		if(type == 25) {
			production--;
			if(production == 0) {
				offsetX = (offsetX == 0) ? -30 : 0;
				production = 2;
			}
		}
		// Restricts painting to a 30 pixel wide window of the building's height, whose bottom edge
		// lies 7 pixels below posY.
		clipGraphics.clipTo(posX - 15, (posY - height) + 7, 30, height);
		clipGraphics.drawBottomCenter(sprite, posX + offsetX, posY + offsetY);
		// The flash marks a finished building that the last updateAll flood did not reach.
		if (finished && !powered) {
			clipGraphics.drawCenter(flashImage, posX, posY);
		}
	}
	
	/**
	 * Рисует спрайт здания
	 * 
	 * @param graphics
	 * @param screenX
	 * @param screenY
	 */
	public final void drawSprite(Graphics graphics, int screenX, int screenY) {
		// Unlike draw, applies no clipping and no animation.
		graphics.drawImage(sprite, screenX + offsetX, screenY + offsetY, Graphics.BOTTOM|Graphics.HCENTER);
	}
	
	public final boolean sendWorkersTo(Building building) {
		// Only road pieces (category 1) can take workers; their work counter grows by this
		// building's full worker count.
		if(building != null && building.category == 1) {
			((Building2) building).work += workers;
			return true;
		}
		return false;
	}
	
	/**
	 * Сносит здание
	 */
	public void demolish() {
		if((type & 0xF) > 12) buildingRegistry.removeElement(this);
		// Every type except 7 withdraws its workers from the workforce and tries to hand them to
		// the first adjacent road. If that neighbour is not a road, the building two steps away in
		// the same direction is tried.
		boolean fired = type != 7;
		if(fired) {
			Game.workforce -= workers;
		}
		
		if(upNeighbour != null) {
			// An adjacent wire clears its bit for this building, and its sprite is reselected.
			if(upNeighbour.type == 21) { // отсоединяем провод
				upNeighbour.updateLink(this, false, false);
			}
			// The neighbour drops its back reference before its merge flags are refreshed, so the
			// refresh no longer sees this building.
			upNeighbour.downNeighbour = null;
			if(upNeighbour.category == 1) {// реагируем на соседние дороги
				((Building2) upNeighbour).updateMergeFlags();
				if(fired) {// отправляем рабочих
					sendWorkersTo(upNeighbour);
					fired = false;
				}
			} else if(fired) {
				fired = !sendWorkersTo(upNeighbour.upNeighbour);
			}
		}
		if(downNeighbour != null) {
			if(downNeighbour.type == 21) {// отсоединяем провод
				downNeighbour.updateLink(this, false, false);
			}
			downNeighbour.upNeighbour = null;
			if(downNeighbour.category == 1) {// реагируем на соседние дороги
				((Building2) downNeighbour).updateMergeFlags();
				if(fired) {// отправляем рабочих
					sendWorkersTo(downNeighbour);
					fired = false;
				}
			} else if(fired) {
				fired = !sendWorkersTo(downNeighbour.downNeighbour);
			}
		}
		if(leftNeighbour != null) {
			if(leftNeighbour.type == 21) {// отсоединяем провод
				leftNeighbour.updateLink(this, false, false);
			}
			leftNeighbour.rightNeighbour = null;
			if(leftNeighbour.category == 1) {// реагируем на соседние дороги
				((Building2) leftNeighbour).updateMergeFlags();
				if(fired) {// отправляем рабочих
					sendWorkersTo(leftNeighbour);
					fired = false;
				}
			} else if(fired) {
				fired = !sendWorkersTo(leftNeighbour.leftNeighbour);
			}
		}
		if(rightNeighbour != null) {
			if(rightNeighbour.type == 21) {// отсоединяем провод
				rightNeighbour.updateLink(this, false, false);
			}
			rightNeighbour.leftNeighbour = null;
			if(rightNeighbour.category == 1) {// реагируем на соседние дороги
				((Building2) rightNeighbour).updateMergeFlags();
				if(fired) {// отправляем рабочих
					sendWorkersTo(rightNeighbour);
				}
			} else if(fired) {
				fired = !sendWorkersTo(rightNeighbour.rightNeighbour);
			}
		}
		if (capacity > 0) {// цена на снос здания
			// Integer division comes first: capacity 30 gives 2 per month, so demolishing in month
			// 6 costs 12.
			Game.money -= capacity / 12 * Game.instance.month;
		}
		downNeighbour = null;
		upNeighbour = null;
		rightNeighbour = null;
		leftNeighbour = null;
		cell = null;
		// Removing a building can cut a power path, so the whole board is recomputed after all
		// links are gone.
		updateAll();
	}
	
	/**
	 * Читает строение
	 * 
	 * @param dataStream
	 * @throws IOException
	 */
	public void readState(DataInputStream dataStream) throws IOException {
		powered = dataStream.readBoolean();
		workers = dataStream.readInt();
		production = dataStream.readInt();
		capacity = dataStream.readByte();
		dailyCost = dataStream.readByte();
		timer = dataStream.readByte();
		salaryFull = dataStream.readBoolean();
		salaryPoints = dataStream.readInt();
		// Capacity was saved already raised, so only the other level II changes are reapplied
		// here.
		if(!salaryFull) { // улучшенное здание: capacity уже прочитана
			minWorkers += 10;
			maxWorkers += 15;
			maxProduction += (type != 17) ? 200 : -150;
			if(type == 20) offsetX = 0;
			else offsetY -= 15;
		}
		if(type == 21 && dataStream.readBoolean()) {
			offsetX = -61;
			pollution = -2;
		}
	}
	
	public String toString() {
		return "Building: "+getName()+" on "+cell+"[ work:"+workers+"("+minWorkers+","+maxWorkers+")";
	}
	
	/**
	 * Соединяет несколько зданий
	 * @param neighbour
	 * @param recursive
	 * @param link
	 */
	public final void updateLink(Building neighbour, boolean recursive, boolean link) {
		// Sets or clears the one bit matching the given neighbour; the masks 0x7E, 0x7D, 0x7B and
		// 0x77 each clear a single bit. A building that is not a neighbour leaves the mask
		// unchanged, but the sprite row is still recomputed.
		if(neighbour == null) return;
		if(neighbour == upNeighbour) links = (byte) ((link) ? (links | 1) : (links & 0x7E));
		else if(neighbour == downNeighbour) links = (byte) ((link) ? (links | 2) : (links & 0x7D));
		else if(neighbour == leftNeighbour) links = (byte) ((link) ? (links | 4) : (links & 0x7B));
		else if(neighbour == rightNeighbour) links = (byte) ((link) ? (links | 8) : (links & 0x77));
		// Each mask value 0 to 15 picks a sprite row through offsetY. Example: up plus left is 5
		// and selects 83.
		switch (links) {
		// Horizontal ends and straights (4, 8, 12) share a row. Finished or connected road pieces
		// move 165 lower, and connected ones also shift a column left, further for type 9.
		case 4:
		case 8:
		case 12:
			offsetY = 23;
			if (finished && category == 1) {
				offsetY += 165;
			} else if(category == 1 && ((Building2) this).connected) {
				offsetY += 165;
				offsetX = -30;
				if (type == 9) {
					offsetX -= 32;
				}
			}
			break;
		case 11:
			offsetY = 128;
			break;
		case 7:
			offsetY = 113;
			break;
		case 13:
			offsetY = 143;
			break;
		case 14:
			offsetY = 158;
			break;
		case 5:
			offsetY = 83;
			break;
		case 10:
			offsetY = 68;
			break;
		case 6:
			offsetY = 53;
			break;
		case 9:
			offsetY = 98;
			break;
		case 15:
			offsetY = 38;
			break;
		// Empty, vertical-end and vertical-straight masks follow the same road adjustment from a
		// different base row.
		case 0:
		case 1:
		case 2:
		case 3:
			offsetY = 8;
			if (finished && category == 1) {
				offsetY += 165;
			} else if(category == 1 && ((Building2) this).connected) {
				offsetY += 165;
				offsetX = -30;
				if (type == 9) {
					offsetX -= 32;
				}
			}
			break;
		}
		// The neighbour is updated with recursive false, so the mirror update happens once and
		// cannot loop.
		if(recursive) neighbour.updateLink(this, false, link);
	}
	
	public void tick() {
		// The cell's pollution limit is applied every tick, before any early return.
		cell.capPollution(pollution);
		if (timer > 0) {
			// At the last timer step the building is swapped for ruins (type 24) and returns,
			// because this object is no longer on the map.
			if (timer <= 1) { // время вышло -> на месте здания остаются развалины
				MapCell cell = this.cell;
				cell.setBuilding(null);
				cell.setBuilding(Building.create((byte) 24));
				return;
			}
			timer--;
		}
		// Wires, parks, lakes, ruins and type 25 have no staffing or production.
		if(type > 20) return;
		if((type & 0xF) > 12) {
			if(workers < maxWorkers) { // нехватка рабочей силы
				if(hasTransport) { // получает рабочих
					Building transport = findNearbyBuilding((byte) 0, (byte) 7);
					if(transport != null) {
						Game.workforce -= workers;
						// The difference in workers is removed from and added back to the
						// workforce, so the global count follows whatever drawWork grants.
						workers = ((ProductionBuilding) transport).drawWork(workers, maxWorkers);
						Game.workforce += workers;
					}
				}
				// Output scales with staffing in two integer steps: 20 of 30 workers gives 66%,
				// and a maximum of 100 gives 66.
				buffer = (100 * workers) / maxWorkers;
				buffer = (maxProduction * buffer) / 100;
				// updateAll runs only when output actually changes, since it rebuilds power for
				// the whole board.
				if(buffer == production) return;
				production = buffer;
			} else {
				if(production >= maxProduction) return;
				production = maxProduction;
			}
			updateAll();
			return;
		}
		// производим свет и прочий продукт рабочих
		production = (workers >= minWorkers && powered) ? ((workers == maxWorkers) ? maxProduction : ((maxProduction
				* (buffer = (100 * workers) / maxWorkers)) / 100)) : 0;
		// Output computed above is zero unless the building is powered and has at least
		// minWorkers. Between that and full staff it scales linearly: 20 of 30 workers on a
		// maximum of 350 gives 231. A factor below 100 then cuts it before it is written to the
		// cell.
		switch (type) {
		case 11:
			if(transportFactor < 100) production = (production * transportFactor) / 100;
			// Transport types return here, so they never gain or lose salary points.
			cell.stopCoverage = production;
			return;
		case 12:
			if(transportFactor < 100) production = (production * transportFactor) / 100;
			cell.stationCoverage = production;
			return;
		case 17:
			if(policeFactor < 100) production = (production * policeFactor) / 100;
			cell.crime = production;
			break;
		case 18:
			if(fireFactor < 100) production = (production * fireFactor) / 100;
			cell.trash = production;
			break;
		case 19:
			if(serviceFactor < 100) production = (production * serviceFactor) / 100;
			cell.hospitalCoverage = production;
			break;
		case 20:
			if(serviceFactor < 100) production = (production * serviceFactor) / 100;
			cell.schoolCoverage = production;
			break;
		}
		// очки ЗП рабочих
		if(production == maxProduction) {
			if(salaryFull) salaryPoints++;
		} else if(!salaryFull) salaryPoints--;
		// повышение или понижение уровня здания
		if(salaryFull && salaryPoints == 1000) {
			// The upgrade at 1000 points raises the worker limits, capacity and output, moving
			// type 17's negative maximum further down by 150. It also shifts the sprite to the
			// level II art.
			salaryFull = false;
			minWorkers += 10;
			capacity += 15;
			maxWorkers += 15;
			maxProduction += (type != 17) ? 200 : -150;
			if(type == 20) offsetX = 0;
			else offsetY -= 15;
		} else if(!salaryFull && salaryPoints == -500) {
			// The downgrade at -500 reverses exactly the same deltas as the upgrade.
			salaryFull = true;
			minWorkers -= 10;
			capacity -= 15;
			maxWorkers -= 15;
			maxProduction -= (type != 17) ? 200 : -150;
			if(type == 20) offsetX = 30;
			else offsetY += 15;
		}
	}
}
