/*
 * Keeps the 30 by 30 grid of map cells and runs whole-grid passes over it: creation, reset, load,
 * save, filling empty ground and city statistics. advance refreshes the cells one band of rows per
 * call. It keeps its sweep position and direction in static fields that reset sets up, so reset
 * must run before the first advance. The row and column loop counters are static too, and every
 * grid pass shares them.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Board {
    /**
     * Stands in for any neighbour beyond the map edge; it is a separate cell, not one of the
     * grid's cells.
     */
    private static MapCell sentinel = new MapCell(0, 0);
    private static byte row;
    private static byte col;
    /**
     * The current band runs from startRow up to, or down to, endRow, excluding endRow; endRow
     * equal to 30 marks a finished sweep.
     */
    private static byte startRow;
    private static byte endRow;
    private static byte step;
    /**
     * Phases 0 and 1 sweep downward and 2 and 3 upward; even phases walk each row from column 0,
     * odd ones from column 29.
     */
    private static byte phase = 0;
    public int laborForce;
    public int unemployment;
    public int powerUsage;
    public MapCell[][] cells;

    public final void createCells() {
        this.cells = new MapCell[30][30];
        row = 0;
        while (row < 30) {
            col = 0;
            while (col < 30) {
                this.cells[row][col] = new MapCell(row, col);
                ++col;
            }
            ++row;
        }
        System.gc();
    }

    // Updates a band of "step" rows per call; each full sweep picks a new random direction.
    public final void advance() {
        if (phase < 2) {
            // With step 3 the forward bands are rows 0–2, 3–5, up to 27–29, so endRow lands
            // exactly on 30 after ten calls.
            if (endRow == 30) {
                startRow = 0;
                endRow = step;
            } else {
                startRow = endRow;
                endRow = (byte) (endRow + step);
            }

            if (phase == 0) {
                row = startRow;
                while (row < endRow) {
                    col = 0;
                    while (col < 30) {
                        cells[row][col].updateFromNeighbours();
                        ++col;
                    }
                    ++row;
                }
            } else {
                row = startRow;
                while (row < endRow) {
                    col = 29;
                    while (col >= 0) {
                        cells[row][col].updateFromNeighbours();
                        --col;
                    }
                    ++row;
                }
            }

            // A new direction is drawn only after the last band, and endRow stays 30 so either
            // branch starts a fresh sweep on the next call.
            if (endRow == 30) {
                phase = (byte) Game.randomInt(4);
            }
        } else {
            // A reverse sweep begins at row 29 and moves endRow to 26, giving rows 29–27, then
            // 26–24, and so on down to 2–0, where endRow reaches -1.
            if (endRow == 30) {
                startRow = 29;
                endRow = startRow;
            } else {
                startRow = endRow;
            }
            endRow = (byte) (endRow - step);

            if (phase == 2) {
                row = startRow;
                while (row > endRow) {
                    col = 0;
                    while (col < 30) {
                        cells[row][col].updateFromNeighbours();
                        ++col;
                    }
                    --row;
                }
            } else {
                row = startRow;
                while (row > endRow) {
                    col = 29;
                    while (col >= 0) {
                        cells[row][col].updateFromNeighbours();
                        --col;
                    }
                    --row;
                }
            }

            if (endRow < 0) {
                endRow = 30;
                phase = (byte) Game.randomInt(4);
            }
        }
    }

    public final void reset() {
        row = 0;
        while (row < 30) {
            col = 0;
            while (col < 30) {
                cells[row][col].reset();
                ++col;
            }
            ++row;
        }

        // Registered buildings are dropped along with the cells, and the sweep fields are set so
        // that the next advance starts a downward sweep at row 0.
        Building.buildingRegistry.removeAllElements();
        step = 3;
        endRow = 30;
        phase = 0;
    }

    /**
     * Reads the cells in the same row-major order that save writes them, so the two orders must
     * stay alike.
     */
    public final void load(DataInputStream in) throws IOException {
        row = 0;
        while (row < 30) {
            col = 0;
            while (col < 30) {
                cells[row][col].load(in);
                ++col;
            }
            ++row;
        }
    }

    /**
     * Fills the caller's array of at least four slots and returns it. Each slot has its own edge
     * check: row < 29, column < 29, row > 0 and column > 0 in turn. A slot whose check fails gets
     * the sentinel.
     */
    public final MapCell[] neighbors(MapCell cell, MapCell[] result) {
        result[0] = cell.row < 29 ? cells[cell.column][cell.row + 1] : sentinel;
        result[1] = cell.column < 29 ? cells[cell.column + 1][cell.row] : sentinel;
        result[2] = cell.row > 0 ? cells[cell.column][cell.row - 1] : sentinel;
        result[3] = cell.column > 0 ? cells[cell.column - 1][cell.row] : sentinel;
        return result;
    }

    public final void computeStats(boolean withPower) {
        laborForce = 0;
        powerUsage = 0;
        this.unemployment = 0;

        int consumers = 0;
        if (withPower) {
            byte cellRow = 29;
            while (cellRow >= 0) {
                byte cellCol = 29;
                while (cellCol >= 0) {
                    MapCell cell = cells[cellRow][cellCol];
                    if (cell.building != null) {
                        // Finished buildings other than type 21 count as consumers; buildings
                        // whose low four type bits are 13 to 15 add their production to the
                        // supply.
                        if (cell.building.finished && cell.building.type != 21) {
                            ++consumers;
                        }
                        if ((cell.building.type & 15) > 12) {
                            powerUsage += cell.building.production;
                        }
                    }
                    --cellCol;
                }
                --cellRow;
            }

            // The sum becomes consumers per 100 units of supply, so 40 consumers and 80 supply
            // give 50. No supply, or withPower false, leaves 0.
            powerUsage = powerUsage > 0 ? 100 * consumers / powerUsage : 0;
        }

        // Population 200 gives a labour force of 100, and with workforce 70 unemployment is 30. A
        // negative rate or an empty labour force falls through to 0.
        laborForce = Game.population / 2;
        if (laborForce > 0) {
            this.unemployment = 100 * (laborForce - Game.workforce) / laborForce;
            if (this.unemployment >= 0) {
                return;
            }
        }

        this.unemployment = 0;
    }

    public final void fillEmpty() {
        row = 0;
        while (row < 30) {
            col = 0;
            while (col < 30) {
                // A cell gets a new building, whose type is a random value plus 8, only if it has
                // no building and floor 0.
                if (cells[row][col].building == null && cells[row][col].floor == 0) {
                    cells[row][col].setBuilding(Building.create((byte) (Game.randomInt(15) + 8)));
                }
                ++col;
            }
            ++row;
        }
    }

    public final void save(DataOutputStream out) throws IOException {
        row = 0;
        while (row < 30) {
            col = 0;
            while (col < 30) {
                cells[row][col].save(out);
                ++col;
            }
            ++row;
        }
    }
}
