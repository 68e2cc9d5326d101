// Removes the pressure gradient (uTexture1, pressure in y) from the velocity (uTexture0), leaving
// it free of divergence.
#include "encoding.glsl"
uniform sampler2D uTexture0;
uniform sampler2D uTexture1;
uniform vec2 radx1;
varying vec2 vTexCoord;

void main()
{
	vec2 velocity = decodeVector(texture2D(uTexture0, vTexCoord));
	float left = decodeVector(texture2D(uTexture1, vTexCoord - vec2(radx1.x, 0.0))).y;
	float right = decodeVector(texture2D(uTexture1, vTexCoord + vec2(radx1.x, 0.0))).y;
	float down = decodeVector(texture2D(uTexture1, vTexCoord - vec2(0.0, radx1.y))).y;
	float up = decodeVector(texture2D(uTexture1, vTexCoord + vec2(0.0, radx1.y))).y;
	gl_FragColor = encodeVector(velocity - 0.5 * vec2(right - left, up - down));
}
