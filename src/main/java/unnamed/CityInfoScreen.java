/*
 * Builds text panels in a shared ListMenu. apply lists one map cell's building, coverage and
 * hazard ratings while this entry has no label, and activate fills a city summary or an editable
 * budget form chosen by the label. Numeric ratings become star strings through makeBar. onAction
 * copies the budget counters back into Game and Building's static factors, then returns the view
 * to the default menu state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class CityInfoScreen extends MenuItem implements ActionListener {
    /**
     * Every panel this entry builds goes into this one form: each fill starts with setCapacity and
     * ends with layout, and this object receives the form's actions.
     */
    private ListMenu infoForm = new ListMenu(this);

    public CityInfoScreen(String title) {
        super(title);
    }

    public final void apply(MapCell mapCell) {
        if (this.label == null) {
            // The capacity equals the number of rows added below: 5 for an empty cell, 6 for types
            // 22 and up, 9 for types under 22, 12 for category 4, and 15 for category 4 type 7 (6
            // coverage rows, a blank, 2 name rows, 3 status rows and 3 hazard rows).
            int capacity = 5;
            if (mapCell.building != null) {
                if (mapCell.building.category == 4) {
                    capacity = mapCell.building.type == 7 ? 15 : 12;
                } else if (mapCell.building.type < 22) {
                    capacity = 9;
                } else {
                    capacity = 6;
                }
            }

            infoForm.setCapacity(capacity);
            if (mapCell.building != null && mapCell.building.category == 4) {
                boolean hasTransport = mapCell.building.hasTransport;
                infoForm.addTextItem("Покрытие: ", null, 0);
                // Stop and station bars read zero when the building lacks transport, whatever
                // coverage the cell holds.
                infoForm.addTextItem("Остановка: ", makeBar(hasTransport ? mapCell.stopCoverage : 0, 0), 0);
                infoForm.addTextItem("Вокзал: ", makeBar(hasTransport ? mapCell.stationCoverage : 0, 0), 0);
                if (mapCell.building.type == 7) {
                    infoForm.addTextItem("Школа: ", makeBar(mapCell.schoolCoverage, 0), 0);
                    infoForm.addTextItem("Больниця: ", makeBar(mapCell.hospitalCoverage, 0), 0);
                    infoForm.addTextItem("Доступ.услуг:", makeBar(((ProductionBuilding) mapCell.building).fillPercent(), 0), 0);
                }
                infoForm.addTextItem(" ", null, -1);
            }

            infoForm.addTextItem("Стройка: " + mapCell.getBuildingName(), null, 0);
            infoForm.addTextItem("Использов.: " + mapCell.getBuildingDescription(), null, 0);
            if (mapCell.building != null && mapCell.building.type < 22) {
                infoForm.addTextItem("Житель: " + String.valueOf(mapCell.getPopulation()), null, 0);
            }

            if (mapCell.building != null && mapCell.building.type < 22) {
                infoForm.addTextItem("Транспорт:" + (mapCell.building.hasTransport ? "Да" : "Нет"), null, 0);
                infoForm.addTextItem("Электричетво: " + (mapCell.building.powered ? "Да" : "Нет"), null, 0);
            }

            // Pollution is scaled against the building's own limit; that limit is 0 for buildings
            // outside category 4, so makeBar falls back to steps of 20.
            infoForm.addTextItem("Загрязнение: ", makeBar(mapCell.pollution, mapCell.getPollutionLimit()), 5);
            infoForm.addTextItem("Преступность: ", makeBar(mapCell.getCrimeLevel(), 10), 5);
            infoForm.addTextItem("Риск пожара: ", makeBar(mapCell.getFireRisk(), 10), 5);
            if (mapCell.building != null && mapCell.building.category != 4) {
                infoForm.addTextItem("Расходы: " + mapCell.building.computeValue(), null, 0);
            }

            infoForm.layout();
            System.gc();
        }
    }

    /**
     * Indices 2 to 6 follow the order in which activate adds the budget counters after the title
     * and blank rows, so reordering those rows changes what is read here.
     */
    public final void onAction(ListMenu form) {
        if (this.label == "Бюджет") {
            Game.instance.setTaxRate((byte) form.getCounterValue(2));
            Building.transportFactor = (byte) form.getCounterValue(3);
            Building.policeFactor = (byte) form.getCounterValue(4);
            Building.fireFactor = (byte) form.getCounterValue(5);
            Building.serviceFactor = (byte) form.getCounterValue(6);
        }

        Game.instance.view.setCommand(Menu.defaultState);
    }

    public final void activate() {
        GameCanvas2.cursorFrame = 0;
        if (this.label == "Обзор") {
            Game.board.computeStats(true);
            infoForm.setCapacity(9);
            infoForm.addTextItem("Обзор", null, 0);
            infoForm.addTextItem(" ", null, 0);
            infoForm.addTextItem("" + Game.money + "$", null, 0);
            infoForm.addTextItem("Посл.зарплата: " + Game.income + "$", null, 0);
            infoForm.addTextItem("Посл.расходы: " + Game.expenses + "$", null, 0);
            infoForm.addTextItem("Житель: " + Game.population, null, 0);
            infoForm.addTextItem("Занятость: " + Game.board.laborForce, null, 0);
            infoForm.addTextItem("Безработица: " + Game.board.unemployment + "%", null, 0);
            infoForm.addTextItem("Электричетво: " + Game.board.powerUsage + "%", null, 0);
            infoForm.layout();
        } else if (this.label == "Бюджет") {
            infoForm.setCapacity(7);
            infoForm.addTextItem("Бюджет", null, 0);
            infoForm.addTextItem(" ", null, 0);
            infoForm.addCounterItem("Ставка налога: ", Game.taxRate, "%");
            infoForm.addCounterItem("Транспорт", Building.transportFactor, "%");
            infoForm.addCounterItem("Полиция", Building.policeFactor, "%");
            infoForm.addCounterItem("Пожарное депо", Building.fireFactor, "%");
            infoForm.addCounterItem("Услуги", Building.serviceFactor, "%");
            infoForm.layout();
        }

        System.gc();
    }

    /**
     * With a positive max the step is max/5, so 7 of max 10 gives 7/2 = 3 stars, and any value at
     * or above max gives five; with max 0 the step is 20, so 65 gives 3 stars.
     */
    private static String makeBar(int value, int max) {
        int count;
        if (max > 0) {
            count = value >= max ? 5 : value / (max / 5);
        } else {
            count = value / 20;
        }

        switch (count) {
            case 0:
                return "";
            case 1:
                return "*";
            case 2:
                return "**";
            case 3:
                return "***";
            case 4:
                return "****";
            default:
                return "*****";
        }
    }

    public final void draw(Graphics graphics, int x, int y) {
        // With the grid visible the cursor sits 8 pixels above y and 3 to the right; otherwise it
        // sits 72 above with no shift.
        int iconY = y - (GameCanvas2.gridVisible ? 8 : 72);
        int iconX = GameCanvas2.gridVisible ? 3 : 0;
        graphics.drawImage(GameCanvas2.cursorImage, x + iconX, iconY, Graphics.TOP|Graphics.HCENTER);
    }
}
