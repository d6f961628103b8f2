/*
 * A building of type 3, 5 or 7 that grows or shrinks by at most one level per tick. Each tick caps
 * the cell's pollution and recomputes maxLevel from nearby coverage. It then moves the type's
 * measure (customers for 3, workers for 5, production for 7); passing maxProduction raises the
 * level and falling below reserved lowers it. Type 7 splits its production into workers, customers
 * and goods. drawWork and moveCustomers shift part of these into the away counters, which that
 * split subtracts. writeState and readState must keep the same field order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ProductionBuilding extends Building {
	private byte maxLevel = 1;
	public int pollutionLimit;
	private int goodsLimit;
	private int goodsMin;
	private int goods;
	private int customerLimit;
	private int customerMin;
	private int customers;
	private int workAway;
	private int custAway;
	private int garbage;
	private byte level;

	public ProductionBuilding(byte buildingType) {
		super(buildingType);
		this.category = 4;
		this.sprite = zonesImage;
		this.height = 29;
		this.offsetY = 7;
		this.cost = 10;
		switch(buildingType) {
		case 3:
			this.offsetX *= -1;
			break;
		case 5:
			this.offsetX = 0;
		}

		this.reset();
	}

	public final Building interactWith(Building other) {
		return null;
	}

	/**
	 * Replaces goods rather than adding to them, capped at goodsLimit, and returns the overflow:
	 * with limit 10, amount 14 stores 10 and returns 4.
	 */
	public final int storeGoods(int amount) {
		if (amount < this.goodsLimit) {
			this.goods = amount;
			return 0;
		} else {
			this.goods = this.goodsLimit;
			return amount - this.goodsLimit;
		}
	}

	public final String getEfficiencyText() {
		if (this.level > 0) {
			efficiencyText = new StringBuffer(5);
			if (this.level < 4) {
				for(buffer = 0; buffer < this.level; ++buffer) {
					efficiencyText.append('I');
				}
			} else {
				efficiencyText.append("IV");
			}

			efficiencyText.append("/");
			if (this.type == 7) {
				efficiencyText.append(this.production * 100 / this.maxProduction);
				efficiencyText.append("%");
			} else if (this.type == 5) {
				efficiencyText.append(this.workers * 100 / this.maxProduction);
				efficiencyText.append("%");
			} else {
				efficiencyText.append(this.customers * 100 / this.maxProduction);
				efficiencyText.append("%");
			}

			return efficiencyText.toString();
		} else {
			return "Ничего";
		}
	}

	/**
	 * Field order must match readState exactly, after the part written by super.
	 */
	public final void writeState(DataOutputStream stream) throws IOException {
		super.writeState(stream);
		stream.writeByte(this.level);
		stream.writeByte(this.maxLevel);
		stream.writeInt(this.offsetY);
		stream.writeInt(this.pollution);
		stream.writeBoolean(this.enabled);
		stream.writeInt(this.goods);
		stream.writeInt(this.goodsMin);
		stream.writeInt(this.goodsLimit);
		stream.writeInt(this.reserved);
		stream.writeInt(this.maxProduction);
		stream.writeInt(this.customers);
		stream.writeInt(this.custAway);
		stream.writeInt(this.customerMin);
		stream.writeInt(this.customerLimit);
		stream.writeInt(this.minWorkers);
		stream.writeInt(this.maxWorkers);
		stream.writeInt(this.workAway);
	}

	public final void applyUpkeep() {
		if (this.type != 7) {
			// Type 3 pays on customers, otherwise on workers, at (taxRate + 15) percent: 40
			// workers at taxRate 10 pay 40*25/100 = 10.
			buffer = (this.type == 3 ? this.customers : this.workers) * (Game.taxRate + 15) / 100;
			Game.income += buffer;
			Game.money += buffer;
		}

	}

	public final int fillPercent() {
		buffer = this.goods - this.goodsMin;
		// 0 below goodsMin or when the range is empty; for example min 4, limit 14 and goods 9
		// give 50.
		return buffer >= 0 && this.goodsLimit != this.goodsMin ? 100 * buffer / (this.goodsLimit - this.goodsMin) : 0;
	}

	public final int getWorkers() {
		switch(this.type) {
		case 3:
			return this.customers;
		case 5:
			return this.workers;
		case 7:
			return this.production;
		default:
			return super.getWorkers();
		}
	}

	/**
	 * Moves workers into workAway until amount reaches limit and returns the new amount; a
	 * negative amount comes back unchanged. Amount 3, limit 10 and 5 workers moves all 5 and
	 * returns 8.
	 */
	public final int drawWork(int amount, int limit) {
		if (amount >= 0) {
			buffer = limit - amount;
			if (buffer < this.workers) {
				amount += buffer;
				this.workers -= buffer;
				this.workAway += buffer;
			} else {
				amount += this.workers;
				this.workAway += this.workers;
				this.workers = 0;
			}
		}

		return amount;
	}

	private void reset() {
		this.level = 0;
		this.custAway = 0;
		this.workAway = 0;
		this.production = 0;
		this.enabled = false;
		switch(this.type) {
		case 3:
			this.pollutionLimit = 80;
			this.maxProduction = 19;
			this.customerLimit = 20;
			break;
		case 5:
			this.pollutionLimit = 300;
			this.maxProduction = 9;
			this.maxWorkers = 10;
			break;
		case 7:
			this.pollutionLimit = 50;
			this.maxProduction = 30;
		}

	}

	public final void demolish() {
		// Removes its production from the global population and subtracts its lent-out workAway
		// from a nearby Building2's work.
		if (this.type == 7) {
			Game.population -= this.production;
			Building2 neighbour = (Building2)this.findNearbyBuilding((byte)1, (byte)0);
			if (neighbour != null) {
				neighbour.work -= this.workAway;
			}
		}

		super.demolish();
	}

	public final void readState(DataInputStream stream) throws IOException {
		super.readState(stream);
		this.level = stream.readByte();
		this.maxLevel = stream.readByte();
		this.offsetY = stream.readInt();
		this.pollution = stream.readInt();
		this.enabled = stream.readBoolean();
		this.goods = stream.readInt();
		this.goodsMin = stream.readInt();
		this.goodsLimit = stream.readInt();
		this.reserved = stream.readInt();
		this.maxProduction = stream.readInt();
		this.customers = stream.readInt();
		this.custAway = stream.readInt();
		this.customerMin = stream.readInt();
		this.customerLimit = stream.readInt();
		this.minWorkers = stream.readInt();
		this.maxWorkers = stream.readInt();
		this.workAway = stream.readInt();
	}

	/**
	 * The same transfer as drawWork, for customers into custAway; the result is truncated to a
	 * byte.
	 */
	public final byte moveCustomers(byte count, byte limit) {
		byte result;
		if ((buffer = limit - count) < this.customers) {
			result = (byte)(count + buffer);
			this.customers -= buffer;
			this.custAway += buffer;
		} else {
			result = (byte)(count + this.customers);
			this.custAway += this.customers;
			this.customers = 0;
		}

		return result;
	}

	public final int takeGoodsCount() {
		buffer = this.goods;
		this.goods = 0;
		return buffer;
	}

	public final int takeGarbage() {
		buffer = this.garbage;
		this.garbage = 0;
		return buffer;
	}

	/**
	 * Acts only while below customerLimit, otherwise returns delta unchanged. A positive delta
	 * fills up to the limit and returns what did not fit: limit 20, 15 customers and delta 8 gives
	 * 20 customers and returns 3. A negative delta removes down to zero and returns the unremoved
	 * part.
	 */
	public final byte adjustCustomers(byte delta) {
		if (this.customers < this.customerLimit) {
			if (delta > 0) {
				buffer = this.customerLimit - this.customers;
				if (delta <= buffer) {
					this.customers += delta;
					delta = 0;
				} else {
					delta -= buffer;
					this.customers += buffer;
				}
			} else if (delta + this.customers >= 0) {
				this.customers += delta;
				delta = 0;
			} else {
				delta += this.customers;
				this.customers = 0;
			}
		}

		return delta;
	}

	public final void tick() {
		// Both are refreshed first because the level checks below compare against maxLevel.
		this.cell.capPollution(this.pollution);
		this.updateMaxLevel();
		switch(this.type) {
		case 3:
			// The step is +1 with transport and pollution under the limit, else -1. It drops 1
			// more for crime above 4 and 1 more below customerMin, and is forced to -2 when
			// enabled but unpowered; it only moves the limit once a level-up has set enabled.
			buffer = this.hasTransport && this.cell.pollution < this.pollutionLimit ? 1 : -1;
			if (this.cell.getCrimeLevel() > 4) {
				--buffer;
			}

			if (this.customers < this.customerMin) {
				--buffer;
			}

			if (this.enabled && !this.powered) {
				buffer = -2;
			}

			if (this.enabled) {
				this.customerLimit += buffer;
			}

			if (this.customers > this.customerLimit) {
				this.moveCustomers((byte)0, (byte)(this.customers - this.customerLimit));
			}

			// On a level-up the old threshold becomes reserved, the fall-back point, and the next
			// threshold is 100 higher. From reset, 20 customers beat 19, giving level 1, offsetY
			// 8, reserved 19 and maxProduction 119. Each further level adds height + 1 to offsetY.
			if (this.customers > this.maxProduction) {
				if (this.level < this.maxLevel) {
					++this.level;
					this.offsetY = 7 + (this.level - 1) * (this.height + 1) + 1;
					this.reserved = this.maxProduction;
					this.maxProduction += 100;
					this.enabled = true;
					this.pollution = this.level * 5;
				} else {
					this.customerLimit = this.maxProduction;
				}
			} else if (this.customers < this.reserved || this.level > this.maxLevel) {
				if (this.level > 1) {
					--this.level;
					this.offsetY = 7 + (this.level - 1) * (this.height + 1) + 1;
					this.customerLimit = this.maxProduction = this.reserved;
					this.reserved -= 100;
					this.pollution = this.level * 5;
				} else {
					this.reset();
				}
			}

			this.goods = this.customers;
			if (this.level > 1) {
				this.garbage = this.customers / 3;
			}
			break;
		case 5:
			buffer = this.cell.pollution < this.pollutionLimit ? 1 : -1;
			if (!this.powered || !this.hasTransport) {
				buffer -= 5;
			}

			if (this.enabled) {
				this.maxWorkers += buffer;
			}

			if (this.workers > this.maxWorkers) {
				this.drawWork(0, this.workers - this.maxWorkers);
			}

			if (this.workers > this.maxProduction) {
				if (this.level < this.maxLevel) {
					++this.level;
					this.offsetY = 7 + (this.level - 1) * (this.height + 1) + 1;
					this.reserved = this.maxProduction;
					this.maxProduction += 100;
					this.enabled = true;
					this.pollution = this.level * 50;
				} else {
					this.maxWorkers = this.maxProduction;
				}
			} else if (this.workers < this.reserved || this.level > this.maxLevel) {
				if (this.level > 1) {
					--this.level;
					this.offsetY = 7 + (this.level - 1) * (this.height + 1) + 1;
					this.maxWorkers = this.maxProduction = this.reserved;
					this.reserved -= 100;
					this.pollution = this.level * 50;
				} else {
					this.reset();
				}
			}

			if (this.level > 1) {
				this.garbage = this.workers / 4;
			}
			break;
		case 7:
			// The step is plus or minus Game.currentRate, minus 1 for a goods shortage above level
			// 1 and minus 1 for crime above 4. It is forced to a full negative step when enabled
			// but unpowered.
			buffer = this.hasTransport && this.cell.pollution < this.pollutionLimit ? Game.currentRate : -Game.currentRate;
			if (this.level > 1 && this.goods < this.goodsMin) {
				--buffer;
			}

			if (this.cell.getCrimeLevel() > 4) {
				--buffer;
			}

			if (!this.powered && this.enabled) {
				buffer = -Game.currentRate;
			}

			// The old production leaves Game.population before the change and the new value is
			// added back, so the global total moves only by the difference.
			Game.population -= this.production;
			this.production += buffer;
			if (this.production > this.maxProduction) {
				if (this.level < this.maxLevel) {
					++this.level;
					this.offsetY = 7 + (this.level - 1) * (this.height + 1) + 1;
					this.reserved = this.maxProduction;
					this.maxProduction += 100;
					this.enabled = true;
				} else {
					this.production = this.maxProduction;
				}
			} else if (this.production < this.reserved || this.level > this.maxLevel) {
				if (this.level > 1) {
					--this.level;
					this.offsetY = 7 + (this.level - 1) * (this.height + 1) + 1;
					this.maxProduction = this.reserved;
					this.reserved -= 100;
				} else if (this.production < 0) {
					this.reset();
				}
			}

			Game.population += this.production;
			// half the production is split into workers and customers, a quarter into goods
			buffer = this.production / 2;
			this.workers = buffer - this.workAway;
			this.customers = buffer - this.custAway;
			buffer /= 2;
			this.goodsLimit = buffer;
			// The level only rises while below maxLevel, which is at most 4, so the divisor stays
			// positive. Production 80 at level 2 gives 40 workers and 40 customers before the away
			// counts, goodsLimit 20 and goodsMin 20/3 - 1 = 5.
			this.goodsMin = buffer / (5 - this.level) - 1;
			// Crime is capped by the goods shortfall, plus twice the tax rate when tax exceeds 15.
			if (Game.taxRate > 15) {
				this.cell.capCrime(this.goodsLimit - this.goods + 2 * Game.taxRate);
			} else {
				this.cell.capCrime(this.goodsLimit - this.goods);
			}

			if (this.level > 1) {
				this.garbage = this.goods / 2;
			}
		}

	}

	public final String toString() {
		return super.toString() + ", workAway:" + this.workAway + ", level:" + this.level + "(" + this.maxLevel + "), customer:" + this.customers + "(" + this.customerMin + "," + this.customerLimit + "), cust.away:" + this.custAway + ", goods:" + this.goods + "(" + this.goodsMin + "," + this.goodsLimit + "), production:" + this.production + "(" + this.maxProduction + "), connected:" + this.hasTransport + ", electricyit:" + this.powered;
	}

	public final int takeWorkAway(int amount) {
		int taken = this.workAway;
		this.workAway = 0;
		return taken;
	}

	/**
	 * Starts at 1, adds one each for stop and station coverage, and one more for types other than
	 * 7, or for type 7 with hospital or school coverage; the result is 1 to 4.
	 */
	private final void updateMaxLevel() {
		buffer = 1;
		if (this.cell.stopCoverage > 0) {
			++buffer;
		}

		if (this.cell.stationCoverage > 0) {
			++buffer;
		}

		if (this.type != 7 || (this.cell.hospitalCoverage | this.cell.schoolCoverage) > 0) {
			++buffer;
		}

		this.maxLevel = (byte)buffer;
	}
}
