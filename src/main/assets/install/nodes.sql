INSERT INTO nodes VALUES (1, 0, 'Math Handbook', NULL);
INSERT INTO nodes VALUES (3, 1, 'Algebra', NULL);
INSERT INTO nodes VALUES (4, 3, 'Quadratic equations', 'quadratic.html');
INSERT INTO nodes VALUES (5, 3, 'Polynomials', NULL);
INSERT INTO nodes VALUES (6, 5, 'Binomial theorem', 'binomial.html');
INSERT INTO nodes VALUES (7, 1, 'Geometry', NULL);
INSERT INTO nodes VALUES (8, 7, 'Pythagorean theorem', 'pythagoras.html');
INSERT INTO nodes VALUES (9, 1, 'Constants', 'constants.html');
